package org.renvezo.ngl.indexing;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.common.SolrInputDocument;
import org.renvezo.ngl.util.DBConnector;
import org.renvezo.ngl.util.SystemFilesLoader;

/**
 * Indexes every patron row into the user-profile core, one Solr document per patron and library.
 */
public class UserProfileIndexer {

    public void indexingData() {

        Connection con = null;
        try {

            System.out.println("..............solrIndexingCreator.............................. user profiles");
            Properties pro = SystemFilesLoader.getInstance().getNewgenlibProperties();
            String solrUrl = pro.getProperty("SOLR_SERVER_URL_FOR_USER_PROFILE_DATA");
            SolrServer server = new CommonsHttpSolrServer(solrUrl);
            con = DBConnector.getInstance().getDBConnection();

            String bibRecCount = "select count(*) from patron";
            int bibCount = 0;
            Statement statx = con.createStatement();
            ResultSet rsCount = statx.executeQuery(bibRecCount);

            while (rsCount.next()) {
                bibCount = rsCount.getInt(1);
            }
            rsCount.close();
            statx.close();

            if (bibCount > 0) {
                // Same batch count as the other indexers. For example, 1200 rows gives 3 fetches
                // of 500 and 300 rows gives 1.
                int iterationVal = bibCount / 500;
                if ((bibCount / 500) != 0) {
                    iterationVal = iterationVal + 1;
                }

                if (bibCount < 500) {
                    iterationVal = iterationVal + 1;
                }

                // The cursor exists only within the Begin work transaction on this connection,
                // and each fetch continues where the last one stopped.
                String query = "Begin work;declare catalogue cursor for select * from patron order by patron_id, library_id";
                statx = con.createStatement();
                statx.execute(query);
                int count = 0;
                for (int x = 0; x < iterationVal; x++) {
                    String newQuery = "fetch forward 500 from catalogue";

                    Statement stat = con.createStatement();
                    ResultSet rs = stat.executeQuery(newQuery);

                    Vector vecFlush = new Vector();
                    System.out.println("Pooling 500 records.... A total of " + count + " are indexed so far");
                    while (rs.next()) {
                        String patronId = rs.getString("patron_id");
                        String libraryId = rs.getString("library_id");
                        String fname = rs.getString("fname");
                        String lname = rs.getString("lname");

                        SolrInputDocument solrInputDocument = new SolrInputDocument();
                        // A patron id can recur in another library, so the key joins both.
                        solrInputDocument.addField("ID", patronId + "_" + libraryId);
                        solrInputDocument.addField("PATRON_ID", patronId);
                        solrInputDocument.addField("LIBRARY_ID", libraryId);
                        solrInputDocument.addField("FNAME", fname);
                        solrInputDocument.addField("LNAME", lname);

                        vecFlush.addElement(solrInputDocument);
                        count++;
                    }

                    rs.close();
                    stat.close();
                    System.out.println("Committing: "+vecFlush.size());
                    // Committing per batch keeps earlier batches in the index if a later one
                    // fails.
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
