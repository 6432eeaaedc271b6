/*
 * Gives every PlugInInterface method a do-nothing default, so a concrete plugin overrides only the
 * hooks it needs. Its only state is bourse, which init fills with the controller passed in. Query
 * methods return neutral values: false for capability checks, 0 for the society counts, and null
 * for the licence message and the publish button. Methods returning collections hand back a fresh
 * empty ListStack or Hashtable.
 */
package General;

import java.awt.Graphics;
import java.awt.MediaTracker;
import java.util.Hashtable;

import javax.swing.JPanel;

import app.ui.BackgroundIndicator;
import app.ui.ChartController;
import app.ui.ChartPanel3;
import app.ui.ColorReplaceFilter;
import app.ui.GraphPanel;
import app.ui.Indicator;
import app.ui.IndicatorBase2;
import app.ui.Instrument2;
import app.ui.ListStack;
import app.ui.ManagedDialog;
import app.ui.SectionDocument;
import app.ui.ToolbarButton;

public abstract class AbstractPlugin  implements PlugInInterface{
    /**
     * Null until init runs, and no method here reads it back.
     */
    public ChartController bourse;

    @Override
    public boolean addCopyrightPanel(ManagedDialog dialog) {
        return false;
    }

    @Override
    public void addIconesInToolBar(ListStack panels) {

    }

    @Override
    public void addComponentsInChart(GraphPanel graph, JPanel panel) {

    }

    @Override
    public void addIndicatorInGraph(ChartPanel3 p, ListStack options) {

    }

    @Override
    public int addSociety(ListStack options, BackgroundIndicator createCommand) {
        // Both society hooks return 0 by default and do not touch the options list or the command.
        return 0;
    }

    @Override
    public int initSociety(ListStack options, BackgroundIndicator createCommand) {
        return 0;
    }

    @Override
    public void afterReadingAll() {

    }

    @Override
    public void applySettings(Hashtable options, boolean reset) {

    }

    @Override
    public void beforePopupMenuShow(Instrument2 ins) {

    }

    @Override
    public void buildIndicators(Hashtable indicators, Hashtable options, Hashtable allIndicators) {

    }

    @Override
    public boolean canUseBrokerOrder(Instrument2 k) {
        return false;
    }

    @Override
    public void changeSociety(GraphPanel graph, IndicatorBase2 society, IndicatorBase2 source) {

    }

    @Override
    public void closeGraph(GraphPanel graph) {

    }

    @Override
    public void completeDefaultIndicatorsSettings(Hashtable indicators) {

    }

    @Override
    public ListStack createFrames() {
        // A new empty list on every call, so a caller can fill it without affecting later calls.
        return new ListStack();
    }

    @Override
    public boolean drawBarChart(Indicator ind, int position, Graphics g) {
        return false;
    }

    @Override
    public void filterImageData(MediaTracker tracker, ColorReplaceFilter filter) {

    }

    @Override
    public Hashtable getAllObjects() {
        // A fresh empty table each time rather than null, so callers can iterate or add entries
        // without a null check.
        return new Hashtable();
    }

    @Override
    public String getLicenceMessage(ChartPanel3 target) {
        return null;
    }

    @Override
    public Hashtable getObjectsToDraw(IndicatorBase2 ind, ChartPanel3 target, boolean change) {
        // Returns an empty table by default, so no objects are drawn whatever indicator, panel or
        // flag is passed.
        return new Hashtable();
    }

    @Override
    public ToolbarButton getPublishIcone(GraphPanel target) {
        return null;
    }

    @Override
    public void getSettings(Hashtable settings, boolean complete) {

    }

    @Override
    public void init(ChartController bourse) {
        // The only method that changes state; it overwrites any controller stored earlier.
        this.bourse = bourse;
    }

    @Override
    public void linkAllToMainStock(IndicatorBase2 stock) {

    }

    @Override
    public boolean readAdditionalData(SectionDocument doc) {
        // Reports success by default, unlike the other boolean hooks, which return false.
        return true;
    }

    @Override
    public void refreshStock(Instrument2 instrument) {

    }

    @Override
    public void sendBrokerOrder(ChartController bourse, Object object, boolean isOrder) {

    }

    @Override
    public void setLevel(int level) {

    }

    @Override
    public void showAllHiddenFrames() {

    }

    @Override
    public void terminate() {

    }

    @Override
    public void updatePalmaresList(ListStack newObjects) {

    }

    @Override
    public void writeAdditionalData(SectionDocument object) {

    }



}
