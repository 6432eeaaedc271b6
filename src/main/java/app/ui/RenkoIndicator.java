package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Overlay that rebuilds the quote series as Renko bricks. For each kept quote, bricks holds its
 * bricks as {upper edge, lower edge} pairs, brickCounts holds a signed count (positive rising,
 * negative falling), and brickTops holds the closing edge of its last brick.
 */
public final class RenkoIndicator extends Indicator
{
    private float[] brickTops;
    private int[] brickCounts;
    private ListStack[] bricks;
    private boolean percentMode;
    private ButtonGroup methodGroup;
    private JRadioButton percentButton;
    private JRadioButton pointButton;

    /**
     * Constructeur. Appelle la super
     * classe et positionne le flag ecart.
     */
    public RenkoIndicator()
	{
	    super();
	    isChartTypeIndicator = true;
	}

    /**
     * Initialise des valeurs par defaut.
     *
     * @param m le modele immutable associe
     * @param p la collection de parametres sauvegardes ou vide
     */
    public void init(GraphPanel m, Hashtable p)
	{
	    dataModel = m;
	    chart = m.app;
	    type = "72";
	    savedParams = p;
	    title = TextsManager.getString("indicatorcreation.Renkotitle");
	    names = new String[1];
	    names[0] = TextsManager.getString("indicatorcreation.Renkocourbe0title");
	    isCourbeSource = true;
	    initParams(1);
	    params[0] = IndicatorParameter.createTimeParameter(TextsManager.getString("indicatorcreation.boxsizeparameter"), 1);
	    initialize(1);
	    startIndices[0] = 0;
	    // extraParams[0] is "t" for percent mode and anything else for point mode; actionPerformed
	    // writes it back.
	    percentMode = extraParams[0].equals("t");
	    percentButton.setSelected(percentMode);
	    pointButton.setSelected(!percentMode);
	}

    /**
     * Construit le panel associe
     * avec des informations specifiques
     * a lindicateur.
     */
    public void buildHeaderPanel()
	{
	    JRadioButton b;

	    contentPanel = new JPanel(new GridLayout(0,1));
	    methodGroup = new ButtonGroup();
	    b = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pricepercentmethod"),false);
	    methodGroup.add(b);
	    percentButton = b;
	    b.addActionListener(this);
	    b.setActionCommand("MODERADIOPERCENT");
	    b = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pricepointmethod"),true);
	    methodGroup.add(b);
	    pointButton = b;
	    b.addActionListener(this);
	    b.setActionCommand("MODERADIOPERCENT");
	    JPanel p0;
	    p0 = new JPanel();
	    p0.add(percentButton);
	    p0.add(pointButton);
	    contentPanel.add(p0);
	    courbePanel = new JPanel();
	    courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
	    courbePanel.add(courbeCombo);
	    contentPanel.add(courbePanel);
	    buttonPanel = new JPanel();
	    buttonPanel.add(deleteButton);
	    contentPanel.add(buttonPanel);
	}

    /**
     * Ajoute les styles specifiques a cet
     * indicateur.
     */
    public void initStyleCombo()
	{
	    super.initStyleCombo();
	    styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("common.barcharttitle"))));
	    styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("common.candletitle"))));
	    styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("common.mountaintitle"))));
	    styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("common.candlevolumetitle"))));
	    styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("common.equivolumetitle"))));
	    styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.Kagititle"))));
	    styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.PointAndFiguretitle"))));
	    styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.Renkotitle"))));
	    styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.ThreeLineBreaktitle"))));
	    styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("common.heikinashititle"))));
	}

    /**
     * Assigne les couleurs et legendes
     * correspondantes aux briques d'un titre.
     *
     * @param legend le tableau a remplir qui devra etre fourni par appelant
     * @param indice l'indice du titre
     *
     * @return les tableaux de couleurs correspondants aux legendes
     */
    public Color[] fillLegend(String legend[][], int indice)
	{
	    Color[] colors;  
	    float[] tab;
	    
	    if(values[0] != null && values[0].length > indice)
		{
		    legend[0] = new String[bricks[indice].size()];
		    legend[1] = new String[bricks[indice].size()];
		    colors = new Color[bricks[indice].size()];
		    for(int k=0; k<bricks[indice].size(); k++)
			{
			    tab = (float[])bricks[indice].get(k);
			    legend[0][k] = names[0];
			    legend[1][k] = NumberFormatter.formatValue(tab[1],-1,true, false, false) + " - " + NumberFormatter.formatValue(tab[0],-1,true, false, false);
			    // The colour depends only on the sign of the quote's count, so all bricks of one
			    // quote share a colour, and a zero count draws as rising.
			    colors[k] = brickCounts[indice] >= 0 ? upColors[0] : downColors[0];
			    colors[k] = ColorUtils.contrastColor(colors[k],dataModel.chartBackground,dataModel.chartForeground);
			}
		    return colors;
		}
	    return null;
	}

    /**
     * Remet a zero l'indice de depart
     * de la courbe.
     */
    public void computeValues()
	{
	    startIndices[0] = 0;
	}

    /**
     * Appelle la methode calculate().
     *
     * @param q le tableau d'ensemble de titres passe en parametre
     */
    public void updateIncremental(Quote q[][])
	{
	    calculate(q);
	}

    /**
     * Reallocations de la table contenant
     * les valeurs de l'indicateur.
     *
     * @param q le tableau d'ensemble de titres
     */
    public void allocateValues(Quote[][] q)
	{
	    super.allocateValues(q);
	    // Arrays are replaced only when their length changes; otherwise old contents stay until
	    // transformQuotes overwrites them.
	    if(brickCounts == null || brickCounts.length != q[seriesIndex].length)
		{
		    brickTops = new float[q[seriesIndex].length];
		    brickCounts = new int[q[seriesIndex].length];
		    bricks = new ListStack[q[seriesIndex].length];
		}
	}

    /**
     * Construit les briques Renko et ne garde
     * que les titres qui en produisent.
     *
     * @param q la table d'ensembles de titres
     * @return le tableau d'ensembles de titres filtre
     */
    public Quote[][] transformQuotes(Quote[][] q)
	{
	    double size;
	    double brickSize;
	    int i;
	    int n;
	    double top;
	    double bottom;
	    int style;
	    float l;
	    boolean[] used;

	    used = new boolean[q[seriesIndex].length];
	    try
		{
		    // In point mode this is the brick height in price units; in percent mode it is a
		    // percentage of the edge the brick starts from.
		    size = ((NumericSpinnerField)params[0]).getFloatValue();
		    // compute the values for the Renko model
		    allocateValues(q);
		    for(i=0; i< q[seriesIndex].length; i++)
			{
			    // Every quote starts with its close as curve value and no bricks; quotes still at
			    // zero bricks are dropped below.
			    brickTops[i] = values[0][i] = q[seriesIndex][i].last;
			    brickCounts[i] = 0;
			    bricks[i] = null;
			}
		    if(q[seriesIndex].length>0)
			{
			    // first model building the bricks
			    top = bottom = PriceIndicator.priceOf(q[seriesIndex][0],PriceIndicator.drawingModes[selectedLine]);
			    n = 0;
			    style = 1; // first brick
			    i = 0;
			    while(i < q[seriesIndex].length)
				{
				    // how must be the brick ?
				    l = PriceIndicator.priceOf(q[seriesIndex][i],PriceIndicator.drawingModes[selectedLine]);
				    // The same quote is tested again after each brick, adding one brick per pass.
				    // Example, point mode, size 2, top 100, price 105: bricks 100-102 and 102-104
				    // are added, then 105 no longer clears 106. The 1e-05 lets a price lying
				    // exactly on the next edge count despite float rounding, and the 0.0001 floor
				    // stops a zero or negative size from looping forever.
				    if(l - top + 1e-05 >
				       (brickSize = Math.max(0.0001,percentMode ? size/100*top : size)) /* find decimal imprecision*/) // one brick up to add
					{
					    // style 1 means quote i has added no brick yet in this pass, so it opens
					    // its own list; later bricks from the same quote go into that list.
					    if(style == 1) // first brick : new group
						{
						    n = i;
						    bricks[n] = new ListStack();
						}
					    brickCounts[n]++;
					    float[] tab = new float[2];
					    tab[0] = (float)(top + brickSize);
					    tab[1] = (float)top;
					    bricks[n].add(tab);
					    // bottom becomes the lower edge of the new brick, so a reversal must fall
					    // a full brick below it. Example: after 100-102, a down brick needs a
					    // price under 98.
					    bottom = top;
					    top += brickSize;
					    // After rising this is the upper edge, after falling the lower edge;
					    // calculate copies it into the curve.
					    brickTops[n] = (float)top;
					    style = 0;
					}
				    else if(bottom - l + 1e-05 >
					    (brickSize = Math.max(0.0001,percentMode ? size/100*bottom : size)) /* find decimal imprecision*/) // one brick down to add
					{
					    if(style == 1) // first brick : new group
						{
						    n = i;
						    bricks[n] = new ListStack();
						}
					    brickCounts[n]--;
					    float[] tab = new float[2];
					    tab[0] = (float)bottom;
					    tab[1] = (float)(bottom - brickSize);
					    bricks[n].add(tab);
					    top = bottom;
					    bottom -= brickSize;
					    brickTops[n] = (float)bottom;
					    style = 0;
					}
				    else // jump to another bar
					{
					    // Move to the next quote only when neither direction fits another brick.
					    i++;
					    style = 1;
					}
				}
			}
		    // keep only the quotes that produced bricks
			{
			    // All per-quote arrays and the series are compacted together, so index k names the
			    // same quote in each of them.
			    int k = 0;
			    for(i=0; i<q[seriesIndex].length; i++)
				{
				    if(brickCounts[i] != 0)
					{
					    used[i] = true;
					    k++;
					}
				}
			    int[] b = new int[k];
			    float[] t = new float[k];
			    ListStack[] b2 = new ListStack[k];
			    Quote[] q2 = new Quote[k];
			    i=0;
			    k = 0;
			    while(i<q[seriesIndex].length)
				{
				    if(used[i] == true)
					{
					    b[k] = brickCounts[i];
					    b2[k] = bricks[i];
					    t[k] = brickTops[i];
					    q2[k] = q[seriesIndex][i];
					    k++;
					}
				    i++;
				}
			    brickCounts = b;
			    bricks = b2;
			    brickTops = t;
			    // The caller's array is changed in place, so later code sees only the quotes that
			    // carry bricks.
			    q[seriesIndex] = q2;
			}
		}
	    catch(Exception e)
		{
		}
	    // Any exception stops the work and leaves q as changed so far; the series is replaced only
	    // in the last step.
	    return q;
	}

    /**
     * Determine si l'indicateur est de type overlay.
     *
     * @return toujours vrai
     */
    public boolean isOverlay()
	{
	    return true;
	}

    /**
     * Gestion de la table des hauteurs de
     * briques pour les autres methodes.
     *
     * @param q le tableau d'ensembles de titres
     * @return la table des hauteurs de briques
     */
    public float[] getExtraValues(Quote[][] q)
	{
	    float[] h;

	    h = new float[brickCounts.length];
	    for(int i=0; i<brickCounts.length; i++)
		{
		    // A quote's height is its brick count, whatever the direction.
		    h[i] = Math.abs(brickCounts[i]);
		}
	    return h;	    
	}

    /**
     * Recopie les sommets des briques
     * dans les valeurs de la courbe.
     *
     * @param q le tableau d'ensembles de titres
     */
    public void calculate(Quote[][] q)
	{
	    allocateValues(q);
	    // Values are copied only when the brick arrays match the curve length; otherwise the curve
	    // keeps what allocateValues left.
	    if(brickTops != null && brickTops.length == values[0].length)
		{		
		    System.arraycopy(brickTops,0,values[0],0,brickTops.length);
		}
	}

    /**
     * Recherche du low le moins eleve, high
     * le plus eleve et positionnement des
     * repercussions.
     *
     * @param r le PriceRange associe
     * @return si la recherche a abouti
     */
    public boolean computeMinMax(PriceRange r)
	{
	    float low = 0;
	    float high = 0;
	    long startTime = 0;
	    long endTime = 0;
	    float l1;
	    float e1;
	    int i;
	    int j;
	    int e;
	    int s;
	    boolean found = false;

	    i = dataModel.firstVisibleIndex;
	    e = dataModel.endVisibleIndex;
	    for(j=0; j<startIndices.length; j++)
		{
		    if(styles[j] == 6) // Nothing
			continue;
		    // Skip quotes dated before the first visible date.
		    for(s = startIndices[j];
			s < dataModel.quoteSeries[seriesIndex].length &&
			    dataModel.quoteSeries[seriesIndex][s].date < dataModel.dataTimes[i];
			s++);
		    while(s < dataModel.quoteSeries[seriesIndex].length &&
			  dataModel.quoteSeries[seriesIndex][s].date <= dataModel.dataTimes[e])
			{
			    if(bricks[s] != null)
				{
				    for(int k=0; k<bricks[s].size(); k++)
					{
					    float[] tab;
					    
					    tab = (float[])bricks[s].get(k);
					    l1 = Math.max(tab[0],tab[1]);
					    e1 = Math.min(tab[0],tab[1]);
					    // Ties move the times to the later quote.
					    if(found == false || high <= l1)
						{
						    high = l1;
						    startTime = dataModel.quoteSeries[seriesIndex][s].date;
						}
					    if(found == false || low >= e1)
						{
						    low = e1;
						    endTime = dataModel.quoteSeries[seriesIndex][s].date;
						}
					    found = true;
					}
				}
			    s++;
			}
		}
	    // in log mode unplotable values
	    if(graph.scaleType==1 &&
	       low < 0.001f)
		{
		    for(j=0; j<startIndices.length; j++)
			{
			    for(int k=0; k<values[j].length; k++)
				{
				    if(values[j][k] < 0.001f)
					values[j][k] = 0.001f;
				}
			}
		    low = 0.001f;
		    high = Math.max(high,0.001f);
		}
	    
	    r.high = high;
	    r.highDate = startTime;
	    r.low = low; 
	    r.lowDate = endTime;
	    r.index = seriesIndex;
	    return found;
	}

    /**
     * Dessin effectif des briques.
     *
     * @param g le Graphics permettant d'effectuer les operations de tracage
     */
    public void drawStyles(Graphics g)
	{
	    int x;
	    int y;
	    int y2;
	    float[] t;
	    int k;
	    int[] range;
	    int[] posTab;
	    int kb;
	    int count;
	    int start;
	    int widthRenko;
	    Color color;

	    range = new int[2];
	    posTab = findVisibleRange(range,0);
	    kb = range[0];
	    start = range[1];
	    count = 0;
	    // Total bricks across visible quotes, so the brick width shares the plot width between
	    // them.
	    for(k=0; k<kb-start; k++)
		{
		    count += Math.abs(brickCounts[start+k]);
		}
	    // Example: plotWidth 410, 40 bricks gives 10, made odd as 11 so a brick centres on x, then
	    // above 6 it loses 2 for a gap: 9. The result is capped at 20 before that reduction.
	    if((widthRenko = Math.max(1,(int)((graph.plotWidth-10)/count))) %2 == 0)
		widthRenko++;
	    if(widthRenko > 20)
		widthRenko = 20;
	    if(widthRenko > 6)
		widthRenko -= 2;
	    for(k=0; k<kb-start; k++)
		{
		    int barWidth = dataModel.barWidths[posTab[k]-dataModel.firstVisibleIndex];
		    int leftSide = dataModel.barXs[posTab[k]-dataModel.firstVisibleIndex]-barWidth/2;
		    // rising bricks
		    if(brickCounts[start+k] > 0)
			{
			    color = ColorUtils.contrastColor(upColors[0],dataModel.chartBackground,dataModel.chartForeground);
			    for(int m=0; m<brickCounts[start+k]; m++)
				{
				    t = (float[])bricks[start+k].get(m);
				    y2 = Math.round(graph.valueToY(t[0],seriesIndex));
				    y = Math.round(graph.valueToY(t[1],seriesIndex));
				    // Bricks of one quote are spread over its bar width, each at the centre of its
				    // slice. Example: barWidth 30, 3 bricks gives offsets 5, 15 and 25 from
				    // leftSide.
				    x = leftSide-widthRenko/2+(2*m+1)*barWidth/brickCounts[start+k]/2;
				    g.setColor(color);
				    g.fillRect(x+1,y2+1,widthRenko-1,y-y2-1);
				    // Each brick is outlined in the text colour, with up to four extra rings
				    // as widths[0] grows.
				    g.setColor(dataModel.chartForeground);
				    g.drawRect(x,y2,widthRenko,y-y2);
				    if(widths[0]>=1)
					g.drawRect(x-1,y2-1,widthRenko+2,y-y2+2);
				    if(widths[0]>=2)
					g.drawRect(x-2,y2-2,widthRenko+4,y-y2+4);
				    if(widths[0]>=3)
					g.drawRect(x-3,y2-3,widthRenko+6,y-y2+6);
				    if(widths[0]>=4)
					g.drawRect(x-4,y2-4,widthRenko+8,y-y2+8);
				}
			}
		    // falling bricks
		    if(brickCounts[start+k] < 0)
			{
			    color = ColorUtils.contrastColor(downColors[0],dataModel.chartBackground,dataModel.chartForeground);
			    g.setColor(color);
			    for(int m=0; m>brickCounts[start+k]; m--)
				{
				    // m runs 0, -1, -2, so -m is the list index, and dividing by the negative
				    // count keeps the offsets positive: count -3, barWidth 30 gives 5, 15, 25.
				    t = (float[])bricks[start+k].get(-m);
				    y2 = Math.round(graph.valueToY(t[0],seriesIndex));
				    y = Math.round(graph.valueToY(t[1],seriesIndex));
				    x = leftSide-widthRenko/2+(2*m-1)*barWidth/brickCounts[start+k]/2;
				    g.setColor(color);
				    g.fillRect(x+1,y2+1,widthRenko-1,y-y2-1);
				    g.setColor(dataModel.chartForeground);
				    g.drawRect(x,y2,widthRenko,y-y2);
				    if(widths[0]>=1)
					g.drawRect(x-1,y2-1,widthRenko+2,y-y2+2);
				    if(widths[0]>=2)
					g.drawRect(x-2,y2-2,widthRenko+4,y-y2+4);
				    if(widths[0]>=3)
					g.drawRect(x-3,y2-3,widthRenko+6,y-y2+6);
				    if(widths[0]>=4)
					g.drawRect(x-4,y2-4,widthRenko+8,y-y2+8);
				}
			}
		}
	}

    /**
     * Trace des fleches jusqu'a la graduation
     * des valeurs de l'axe pour la courbe donnee.
     *
     * @param g le Graphics permettant d'effectuer les operations de tracage
     * @param date le long representant la date de l'evenement (incertaine, ne contient que les _date des quotes)
     * @param curPos l'abscisse en pixels de la souris
     */
    public void drawMarkers(Graphics g, long date, int curPos)
	{
	    int y;
	    int[] xTab;
	    int[] yTab;
	    int index;
	    
	    xTab = new int[3];
	    yTab = new int[3];
	    // A right-pointing arrow at the plot's right edge, 5 pixels above and below the value.
	    xTab[0] = (int)graph.plotWidth-4+1;
	    xTab[1] = (int)graph.plotWidth+1+1;
	    xTab[2] = (int)graph.plotWidth-4+1;
	    for(int i=0; i<startIndices.length; i++)
		{
		    if(values[i] == null || styles[i] == 6) // Nothing
			continue; // empty or unused value
		    // findDateIndex returns -1 when no quote matches the date, and then nothing is drawn.
		    index = ChartController.binarySearchQuotes(dataModel.quoteSeries[seriesIndex],startIndices[i],dataModel.quoteSeries[seriesIndex].length-1,date,0);
		    if(index != -1)
			{
			    y = (int)graph.valueToY(values[i][index],seriesIndex);
			    yTab[0] = y-5;
			    yTab[1] = y;
			    yTab[2] = y+5;
			    g.setColor(getColorAt(i,index));
			    // only when not too close to the cursor
			    if(Math.abs(curPos-xTab[1]) > 8)
				g.fillPolygon(xTab,yTab,3);
			}
		}
	}

    /**
     * Gestion des evenements utilisateurs
     * lorsque l'action provient d'un choix dans
     * la liste.
     *
     * @param evt l'ActionEvent correspondant a l'action utilisateur
     */
    public void actionPerformed(ActionEvent evt)
	{
	    if(evt.getActionCommand().equals("MODERADIOPERCENT"))
		{
		    // Both radio buttons send the same command, so the mode is read from the percent
		    // button alone.
		    percentMode = percentButton.isSelected();
		    extraParams[0] = percentMode ? "t" : "f";
		    graph.requestRefresh(2);
		}
	    else
		super.actionPerformed(evt);
	}

}
