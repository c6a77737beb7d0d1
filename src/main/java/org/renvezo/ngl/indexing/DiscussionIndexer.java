/*
 * Rebuilds the discussion Solr index from active discussion threads. main first clears the whole
 * index with deleteData and then runs indexingData. indexingData counts the threads with status
 * 'A' and reads them through a database cursor, 500 at a time. For each thread it looks up the
 * discussion title, then adds and commits one Solr document per thread, batch by batch.
 */
package org.renvezo.ngl.indexing;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.Vector;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.common.SolrInputDocument;
import org.renvezo.ngl.util.DBConnector;
import org.renvezo.ngl.util.SystemFilesLoader;

public class DiscussionIndexer {

    /**
     * Deleting first means that threads no longer active, or removed, do not stay in the index
     * after the rebuild.
     */
    public static void main(String args[]) {
        DiscussionIndexer bsic = new DiscussionIndexer();
        bsic.deleteData();
        bsic.indexingData();
    }

    /**
     * Removes every document with the match-all query, then commits. A failure is printed and the
     * method returns normally, so main still goes on to indexing. The URL falls back to a local
     * default when the property is missing; indexingData has no such fallback.
     */
    public void deleteData() {
        try {
            System.out.println("-----------Deleting User profile index data--------");
            Properties pro = SystemFilesLoader.getInstance().getNewgenlibProperties();
            String solrUrl = pro.getProperty("SOLR_SERVER_URL_FOR_DISCUSSION_DATA", "http://localhost:8080/apache-solr-discussion");
            SolrServer server = new CommonsHttpSolrServer(solrUrl); 
            server.deleteByQuery("*:*");
            server.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void indexingData() {

        Connection con = null;
        try {

            System.out.println("..............solrIndexingCreator.............................. discussions");
            Properties pro = SystemFilesLoader.getInstance().getNewgenlibProperties();
            String solrUrl = pro.getProperty("SOLR_SERVER_URL_FOR_DISCUSSION_DATA");
            SolrServer server = new CommonsHttpSolrServer(solrUrl);
            con = DBConnector.getInstance().getDBConnection();

            // Counts with the same status filter as the cursor, so the number of fetches fits the
            // rows the cursor will yield.
            String bibRecCount = "select count(*) from discussion_thread where status='A'";
            int bibCount = 0;
            Statement statx = con.createStatement();
            ResultSet rsCount = statx.executeQuery(bibRecCount);

            while (rsCount.next()) {
                bibCount = rsCount.getInt(1);
            }
            rsCount.close();
            statx.close();

            if (bibCount > 0) {
                // Fetch count: the quotient by 500, plus one if it is non-zero, plus one if the
                // count is under 500. So 1200 threads give 3 fetches and 300 threads give 1.
                int iterationVal = bibCount / 500;
                if ((bibCount / 500) != 0) {
                    iterationVal = iterationVal + 1;
                }

                if (bibCount < 500) {
                    iterationVal = iterationVal + 1;
                }

                int incrementVal = 0;

                // The cursor lives only inside the transaction begun here. It has no order by, so
                // threads arrive in whatever order the database returns them.
                String query = "Begin work;declare catalogue cursor for select * from discussion_thread where status='A'";
                statx = con.createStatement();
                statx.execute(query);
                // Running total of documents built so far. It is printed before each batch, so the
                // first message shows 0.
                int count = 0;
                for (int x = 0; x < iterationVal; x++) {
                    String newQuery = "fetch forward 500 from catalogue";

                    Statement stat = con.createStatement();
                    ResultSet rs = stat.executeQuery(newQuery);

                    Vector vecFlush = new Vector();
                    System.out.println("Pooling 500 records.... A total of " + count + " are indexed so far");
                    while (rs.next()) {
                        String id = rs.getString("id");
                        String discussionId = rs.getString("discussion_id");
                        String patronId = rs.getString("patron_id");
                        String libraryId = rs.getString("library_id");
                        String content = rs.getString("content");
                        Timestamp postedOn = rs.getTimestamp("posted_on");

                        // One extra query per thread reads the discussion title. If no discussion
                        // row matches, the title stays empty; if several match, the last one read
                        // wins.
                        Statement stat1 = con.createStatement();
                        ResultSet rs1 = stat1.executeQuery("select * from discussion where id=" + discussionId);
                        String title = "";
                        while (rs1.next()) {
                            title = rs1.getString("title");
                        }
                        rs1.close();
                        stat1.close();

                        SolrInputDocument solrInputDocument = new SolrInputDocument();
                        solrInputDocument.addField("ID", id);
                        solrInputDocument.addField("DISCUSSION_ID", discussionId);
                        solrInputDocument.addField("PATRON_ID", patronId);
                        solrInputDocument.addField("LIBRARY_ID", libraryId);
                        solrInputDocument.addField("TITLE", title);
                        solrInputDocument.addField("CONTENT", content);
                        solrInputDocument.addField("POSTED_ON", postedOn);

                        vecFlush.addElement(solrInputDocument);
                        count++;
                    }

                    rs.close();
                    stat.close();
                    System.out.println("Committing: "+vecFlush.size());
                    // Each batch is committed on its own, so threads from finished batches stay
                    // indexed if a later batch fails.
                    server.add(vecFlush);
                    server.commit();
                }

                statx.close();

                statx = con.createStatement();

                statx.execute("CLOSE catalogue");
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
