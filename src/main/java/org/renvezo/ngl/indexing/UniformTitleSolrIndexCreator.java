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
 * @Description This is an Indexer class for Uniform Title Authority data and
 * it is using solr jar files
 *
 *
 */
public class UniformTitleSolrIndexCreator {

    private static UniformTitleSolrIndexCreator instance = null;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static final UniformTitleSolrIndexCreator getInstance() {
        if (instance == null) {
            instance = new UniformTitleSolrIndexCreator();
        }
        return instance;
    }

    /**
     * Reads every uniform_title_af row in id order through a cursor, 500 rows per fetch. Each
     * batch goes to the authority Solr server and is committed on its own. Rows with a null title
     * or note, or whose note does not parse, are left out. Any other exception ends the run, but
     * batches already committed stay indexed.
     */
    public void indexData() {
        System.out.println("...........Uniform Title Solr Index Creator.........................");
        Connection con = null;
        try {
            Properties pro = SystemFilesLoader.getInstance().getNewgenlibProperties();
            String solrUrl = pro.getProperty("SOLR_SERVER_URL_FOR_AUTHORITY_DATA");
            SolrServer server = new CommonsHttpSolrServer(solrUrl);
            con = DBConnector.getInstance().getDBConnection();
            String authRecCount = "select count(*) from uniform_title_af";
            int authCount = 0;
            Statement statx = con.createStatement();
            ResultSet rsCount = statx.executeQuery(authRecCount);
            while (rsCount.next()) {
                authCount = rsCount.getInt(1);
            }
            rsCount.close();
            statx.close();
            if (authCount > 0) {
                // Number of fetches: 1200 rows give 2+1 = 3 (500, 500, 200), and 1000 rows give 3
                // with the last one empty. 300 rows give 0+1 = 1. authCount is above zero here, so
                // there is always at least one fetch.
                int iterationVal = authCount / 500;
                if (authCount / 500 != 0) {
                    iterationVal = iterationVal + 1;
                }
                if (authCount < 500) {
                    iterationVal = iterationVal + 1;
                }
                // The cursor is declared after BEGIN because PostgreSQL drops a non-holdable
                // cursor when its transaction ends. Ordering by uniform_title_id makes each
                // fetch continue where the last one stopped.
                String query = "Begin work;declare uniformTitle cursor for select * from uniform_title_af order by uniform_title_id";
                statx = con.createStatement();
                statx.execute(query);
                for (int x = 0; x < iterationVal; x++) {
                    String newQuery = "fetch forward 500 from uniformTitle";
                    Statement stat1 = con.createStatement();
                    ResultSet rs = stat1.executeQuery(newQuery);
                    Vector vecFlush = new Vector(500);
                    while (rs.next()) {
                        Integer uniform_title_id = rs.getInt("uniform_title_id");
                        Integer library_id = rs.getInt("library_id");
                        System.out.println("..............uniform_title_id: " + uniform_title_id);
                        String title = rs.getString("title");
                        
                        String note = rs.getString("note");
                        if ((title != null) && (note != null)) {
                            
                            SolrInputDocument solrInputDocument = new SolrInputDocument();
                            solrInputDocument.addField("AF_ID", uniform_title_id);
                            solrInputDocument.addField("AF_LIB_ID", library_id);
                            // For example, id 15 in library 1 gives "15_1_130". The tag suffix
                            // keeps these ids apart from the other authority tables sharing this
                            // Solr server.
                            solrInputDocument.addField("ID", uniform_title_id + "_" + library_id  +  "_" + "130");  //Append with Libid and tag no.
                            solrInputDocument.addField("Type", "130");
                            solrInputDocument.addField("a_str", title);
                            solrInputDocument.addField("a", title);
                            if ((title != null) && (title.trim().length() >= 1)) {
                                // The first character is taken from the untrimmed title, so a
                                // leading space is indexed as the first letter.
                                solrInputDocument.addField("a_firstletter", title.charAt(0));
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
                                doc = saxb.build(new StringReader(note));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // doc is null only when the note failed to parse. Such a record is
                            // never added to the batch.
                            if (doc != null) {
                                Element recEle = doc.getRootElement();
                                List datafldsList = recEle.getChildren("datafield");
                                for (int i = 0; i < datafldsList.size(); i++) {
                                    // Every datafield must carry a tag attribute and every
                                    // subfield a code. If either is missing, an exception ends the
                                    // whole run.
                                    String tagNo = ((Element) datafldsList.get(i)).getAttributeValue("tag");
                                    if (tagNo.equalsIgnoreCase("130")) {
                                        List subfldsList = ((Element) datafldsList.get(i)).getChildren();
                                        for (int j = 0; j < subfldsList.size(); j++) {
                                            Element codeEle = (Element) subfldsList.get(j);
                                            String code = codeEle.getAttributeValue("code");
                                            // Every subfield except a, i, u and w is copied into a
                                            // field named by its code as written, so the case of
                                            // the code is kept.
                                            if (code.equalsIgnoreCase("b") || code.equalsIgnoreCase("c") || code.equalsIgnoreCase("d") || code.equalsIgnoreCase("e") || code.equalsIgnoreCase("f") || code.equalsIgnoreCase("g") || code.equalsIgnoreCase("h") || code.equalsIgnoreCase("j") || code.equalsIgnoreCase("k") || code.equalsIgnoreCase("l") || code.equalsIgnoreCase("m") || code.equalsIgnoreCase("n") || code.equalsIgnoreCase("o") || code.equalsIgnoreCase("p") || code.equalsIgnoreCase("q") || code.equalsIgnoreCase("r") || code.equalsIgnoreCase("s") || code.equalsIgnoreCase("t") || code.equalsIgnoreCase("v") || code.equalsIgnoreCase("x") || code.equalsIgnoreCase("y") || code.equalsIgnoreCase("z")) {
                                                String subfldVal = codeEle.getText();
                                                solrInputDocument.addField(code, subfldVal);
                                            }
                                        }
                                    } else if (tagNo.equalsIgnoreCase("430")) {
                                        List subfldsList = ((Element) datafldsList.get(i)).getChildren();
                                        for (int j = 0; j < subfldsList.size(); j++) {
                                            Element codeEle = (Element) subfldsList.get(j);
                                            String code = codeEle.getAttributeValue("code");
                                            String subfldVal = codeEle.getText();
                                            // Only subfield a of a 430 field is kept. Several 430
                                            // fields add several values.
                                            if (code.equalsIgnoreCase("a")) {
                                                solrInputDocument.addField("4XX_a_str", subfldVal);
                                                solrInputDocument.addField("4XX_a", subfldVal);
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
                    // Each batch is committed by itself, so it becomes searchable before the next
                    // fetch.
                    server.add(vecFlush);
                    server.commit();
                }
                statx.close();
                statx = con.createStatement();
                statx.execute("CLOSE uniformTitle");
                statx.close();
                con.close();
            } else {
                System.out.println("########### There is no data is available in the Database ##############");
            }
        } catch (Exception e) {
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
