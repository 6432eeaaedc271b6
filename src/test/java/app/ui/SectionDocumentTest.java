/*
 * Checks SectionDocument, which reads a reply of tagged sections into columns that are queried by
 * section and column name. Each section has a def list of column names and DATA rows. A section
 * must be selected with selectSection before getColumn is called. The top-level sections sit under
 * STANDARD, while each STOCK is its own section that holds nested ones such as QUOTES. Quoted
 * cells, the last column taking the rest of a row, and a serialize-then-parse round trip are
 * covered too.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A chart data reply (STOCK with its QUOTES) is read into the tables the loader queries. */
public class SectionDocumentTest {

    /**
     * One CONFIGURE block and one STOCK whose nine columns fill one row, with a QUOTES block
     * nested inside it that gives two daily rows.
     */
    private static final String REPLY = "<CONFIGURE def=\"refreshrate\">\n<DATA>\n5\n</DATA>\n</CONFIGURE>\n"
            + "<STOCK def=\"id,prev,sid,last,date,open,high,low,volume\">\n<DATA>\n1001,10.5,0,10.7,240115:173000,10.4,10.9,10.3,12345\n</DATA>\n"
            + "<QUOTES def=\"date,open,high,low,close,volume\">\n<DATA>\n240111,9,10,8,9.5,900\n240112,10,11,9,10.5,1000\n</DATA>\n</QUOTES>\n"
            + "</STOCK>\n";

    @Test
    public void stockReplyGivesItsQuotes() {
        SectionDocument document = new SectionDocument();
        document.parse(REPLY);
        document.selectSection("STANDARD", 0);
        assertEquals("5", document.getColumn("CONFIGURE", "refreshrate").get(0));
        // The STOCK is counted because it holds a sub-section; stockWithoutSubSectionIsNotCounted
        // shows that one without a sub-section gives 0.
        assertEquals(1, document.countSections("STOCK"));
        document.selectSection("STOCK", 0);
        assertEquals("10.7", document.getColumn("STOCK", "last").get(0));
        assertEquals("240115:173000", document.getColumn("STOCK", "date").get(0));
        assertEquals(2, document.getColumn("QUOTES", "close").size());
        assertEquals("10.5", document.getColumn("QUOTES", "close").get(1));
    }

    @Test
    public void quotedColumnKeepsCommasAndLastColumnTakesTheRest() {
        SectionDocument document = new SectionDocument();
        // The $ is dropped from the column name and the quoted cell keeps its comma; the row has
        // four cells for three columns, so marketid gets PAR,X.
        document.parse("<RESULTS def=\"stockid,$stockname,marketid\">\n<DATA>\n7,\"Acme, Inc\",PAR,X\n</DATA>\n</RESULTS>\n");
        document.selectSection("STANDARD", 0);
        assertTrue(document.hasSection("RESULTS"));
        assertEquals("Acme, Inc", document.getColumn("RESULTS", "stockname").get(0));
        assertEquals("PAR,X", document.getColumn("RESULTS", "marketid").get(0));
    }

    @Test
    public void stockWithoutSubSectionIsNotCounted() {
        SectionDocument document = new SectionDocument();
        document.parse("<STOCK def=\"id,last\">\n<DATA>\n1,2\n</DATA>\n</STOCK>\n");
        assertEquals(0, document.countSections("STOCK"));
        document.selectSection("STANDARD", 0);
        assertFalse(document.hasSection("ERROR"));
    }

    @Test
    public void quotedCellWithNewlineSurvivesSerializeAndParse() {
        SectionDocument document = new SectionDocument();
        // The quoted cell holds an escaped \n, which comes out as a real line break after
        // serialize and a second parse.
        document.parse("<STUDIES def=\"id,$comments\">\n<DATA>\n3,\"line one\\nline two\"\n</DATA>\n</STUDIES>\n");
        SectionDocument reread = new SectionDocument();
        reread.parse(document.serialize());
        reread.selectSection("STANDARD", 0);
        assertEquals("line one\nline two", reread.getColumn("STUDIES", "comments").get(0));
        assertEquals("3", reread.getColumn("STUDIES", "id").get(0));
    }
}
