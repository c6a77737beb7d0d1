/*
 * Reads every row of personal_name_af through a database cursor in batches of 500 and turns each
 * row with a non-null name and note into a Solr document for the authority server. Each document
 * gets an ID, the type "100", the name as heading fields, and fields parsed from the XML note: the
 * subfields of datafield 100 with codes b to z except i, u and w are stored under their own code,
 * and subfield a of each 400 datafield is stored in the 4XX_ fields. Every batch is added and
 * committed before the next fetch. getInstance hands out one lazily created shared object, while
 * main builds its own object and runs only this indexer.
 */
package org.renvezo.ngl.indexing;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.common.SolrInputDocument;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.renvezo.ngl.util.DBConnector;
import org.renvezo.ngl.util.SystemFilesLoader;
import org.xml.sax.InputSource;

/**
 *
 * @Description This is an Indexer class for Personal Name Authority data and
 * it is using solr jar files
 *
 *
 */
public class PersonalNameSolrIndexCreator {

    /**
     * Set on the first getInstance call and reused after that; the class keeps no other state, so
     * each indexData call starts from scratch.
     */
    private static PersonalNameSolrIndexCreator instance = null;

    public static final PersonalNameSolrIndexCreator getInstance() {
        if (instance == null) {
            instance = new PersonalNameSolrIndexCreator();
        }
        return instance;
    }

    /**
     * Uses a fresh object instead of getInstance, so running this class directly indexes personal
     * names only.
     */
    public static void main(String[] args) {
        PersonalNameSolrIndexCreator pnsi = new PersonalNameSolrIndexCreator();
        pnsi.indexData();
    }

    public void indexData() {
        System.out.println("...........PersonalName Solr Index Creator.........................");
        Connection con = null;
        try {
            Properties pro = SystemFilesLoader.getInstance().getNewgenlibProperties();
            String solrUrl = pro.getProperty("SOLR_SERVER_URL_FOR_AUTHORITY_DATA");
            SolrServer server = new CommonsHttpSolrServer(solrUrl);
            con = DBConnector.getInstance().getDBConnection();
            // The count is used only to decide how many fetches to make; the rows themselves come
            // from the cursor below.
            String authRecCount = "select count(*) from personal_name_af";
            int authCount = 0;
            Statement statx = con.createStatement();
            ResultSet rsCount = statx.executeQuery(authRecCount);
            while (rsCount.next()) {
                authCount = rsCount.getInt(1);
            }
            rsCount.close();
            statx.close();
            if (authCount > 0) {
                // Worked numbers: 1200 rows gives 1200/500 = 2 plus 1, so 3 fetches of 500, 500
                // and 200 rows; 300 rows gives 0, skips the first increment and gains 1 from the
                // second, so 1 fetch; 500 rows gives 1 plus 1, so 2 fetches, and the second
                // returns no rows. The cursor reads at most iterationVal × 500 rows.
                int iterationVal = authCount / 500;
                if (authCount / 500 != 0) {
                    iterationVal = iterationVal + 1;
                }
                if (authCount < 500) {
                    iterationVal = iterationVal + 1;
                }
                // Two statements are sent in one call: the transaction is opened first because the
                // cursor lives only inside it, so this connection has to stay open and the
                // transaction unfinished through every fetch. Ordering by personal_name_id keeps
                // the batch boundaries stable.
                String query = "Begin work;declare personalName cursor for select * from personal_name_af order by personal_name_id";
                statx = con.createStatement();
                statx.execute(query);
                for (int x = 0; x < iterationVal; x++) {
                    // Each fetch continues from where the previous one stopped and returns fewer
                    // than 500 rows, or none, near the end.
                    String newQuery = "fetch forward 500 from personalName";
                    Statement stat1 = con.createStatement();
                    ResultSet rs = stat1.executeQuery(newQuery);
                    // A new vector per batch, so each add sends only the documents built from this
                    // fetch.
                    Vector vecFlush = new Vector(500);
                    while (rs.next()) {
                        // getInt returns 0 for a SQL NULL, so a missing library_id becomes 0 in
                        // both AF_LIB_ID and ID.
                        Integer personal_name_id = rs.getInt("personal_name_id");
                        Integer library_id = rs.getInt("library_id");
                        System.out.println("..............personal_name_id: " + personal_name_id);
                        String name = rs.getString("name");
                        String note = rs.getString("note");
                        // A row whose name or note is null produces no document at all.
                        if ((name != null) && (note != null)) {                            
                            
                            SolrInputDocument solrInputDocument = new SolrInputDocument();
                            solrInputDocument.addField("AF_ID", personal_name_id);
                            solrInputDocument.addField("AF_LIB_ID", library_id);
                            // For example, personal_name_id 42 in library 1 gives "42_1_100"; the
                            // tag suffix keeps the IDs distinct from the other authority indexers,
                            // which write to the same server with 150 and 151.
                            solrInputDocument.addField("ID", personal_name_id + "_" + library_id  +  "_" + "100");  //Append with Libid and tag no.
                            solrInputDocument.addField("Type", "100");
                            solrInputDocument.addField("a_str", name);
                            solrInputDocument.addField("a", name);
                            // The blank check uses the trimmed name but charAt reads the untrimmed
                            // one, so a name like " Smith" stores a space as its first letter, and
                            // an all-space name stores none.
                            if ((name != null) && (name.trim().length() >= 1)) {
                                solrInputDocument.addField("a_firstletter", name.charAt(0));
                            }
                            SAXBuilder saxb = new SAXBuilder();
                            // do not resolve external entities in the stored note XML
                            saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            // JDOM turns external general entities back on, so each external entity or DTD
                            // is read as empty text instead
                            saxb.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                            Document doc = null;
                            try {
                                // If the note is not well-formed XML, the error is printed, doc
                                // stays null and the row is dropped from the batch, even though
                                // its heading fields were already set.
                                doc = saxb.build(new StringReader(note));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (doc != null) {
                                Element recEle = doc.getRootElement();
                                // Only direct children of the root named datafield are examined;
                                // other elements are ignored.
                                List datafldsList = recEle.getChildren("datafield");
                                for (int i = 0; i < datafldsList.size(); i++) {
                                    // A datafield without a tag attribute yields null here, and
                                    // the equalsIgnoreCase call then throws, which ends the whole
                                    // run in the outer catch.
                                    String tagNo = ((Element) datafldsList.get(i)).getAttributeValue("tag");
                                    if (tagNo.equalsIgnoreCase("100")) {
                                        List subfldsList = ((Element) datafldsList.get(i)).getChildren();
                                        for (int j = 0; j < subfldsList.size(); j++) {
                                            Element codeEle = (Element) subfldsList.get(j);
                                            String code = codeEle.getAttributeValue("code");
                                            // The match ignores case but the field name is the
                                            // code as written, so a subfield coded "B" is stored
                                            // under "B", not "b". Subfield a is left out here
                                            // because the name column already fills the a fields.
                                            if (code.equalsIgnoreCase("b") || code.equalsIgnoreCase("c") || code.equalsIgnoreCase("d") || code.equalsIgnoreCase("e") || code.equalsIgnoreCase("f") || code.equalsIgnoreCase("g") || code.equalsIgnoreCase("h") || code.equalsIgnoreCase("j") || code.equalsIgnoreCase("k") || code.equalsIgnoreCase("l") || code.equalsIgnoreCase("m") || code.equalsIgnoreCase("n") || code.equalsIgnoreCase("o") || code.equalsIgnoreCase("p") || code.equalsIgnoreCase("q") || code.equalsIgnoreCase("r") || code.equalsIgnoreCase("s") || code.equalsIgnoreCase("t") || code.equalsIgnoreCase("v") || code.equalsIgnoreCase("x") || code.equalsIgnoreCase("y") || code.equalsIgnoreCase("z")) {
                                                String subfldVal = codeEle.getText();
                                                // A code that repeats adds another value to the same
                                                // field instead of replacing it.
                                                solrInputDocument.addField(code, subfldVal);
                                            }
                                        }
                                    } else if (tagNo.equalsIgnoreCase("400")) {
                                        List subfldsList = ((Element) datafldsList.get(i)).getChildren();
                                        for (int j = 0; j < subfldsList.size(); j++) {
                                            Element codeEle = (Element) subfldsList.get(j);
                                            String code = codeEle.getAttributeValue("code");
                                            String subfldVal = codeEle.getText();
                                            // Only subfield a of each 400 datafield is kept; each
                                            // 400 datafield that has one adds another value to the
                                            // three 4XX fields.
                                            if (code.equalsIgnoreCase("a")) {
                                                solrInputDocument.addField("4XX_a_str", subfldVal);
                                                solrInputDocument.addField("4XX_a", subfldVal);
                                                // Unlike the heading, the value is not trimmed here,
                                                // so a single space still counts as a first letter.
                                                if (subfldVal.length() >= 1) {
                                                    solrInputDocument.addField("4XX_a_firstletter", subfldVal.charAt(0));
                                                }
                                            }
                                        }
                                    }
                                }
                                vecFlush.addElement(solrInputDocument);
                            }
                        }
                    }
                    rs.close();
                    stat1.close();
                    // The batch is committed before the next fetch, so batches sent earlier stay
                    // in the index even if a later batch fails.
                    server.add(vecFlush);
                    server.commit();
                }
                statx.close();
                statx = con.createStatement();
                // Closes the cursor while the connection is still open; the connection itself is
                // closed next and again in finally.
                statx.execute("CLOSE personalName");
                statx.close();
                con.close();
            } else {
                // With an empty table no cursor is opened and nothing is sent, so documents
                // already in the index stay as they are.
                System.out.println("########### There is no data is available in the Database ##############");
            }
        } catch (Exception e) {
            // Errors are printed and not rethrown, so a caller such as NewClass goes on to the
            // next indexer.
            e.printStackTrace();
        } finally {
            // Closing the connection releases its statements, its cursor and the open
            // transaction on every path, also after an exception or when the table is empty.
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
}
