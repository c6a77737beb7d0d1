/*
 * Rebuilds the corporate-name entries of the authority Solr index from the corporate_name_af
 * table. indexData counts the rows, then opens a database cursor and reads the rows in batches of
 * 500. Each row that has both a name and a note becomes one Solr document, with extra fields taken
 * from the MARC-style XML stored in the note. Each batch is added and committed before the next
 * fetch, so the connection, the cursor and the Solr client are all used within that one call.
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

public class CorporateNameSolrIndexCreator {
	
	/**
	 * Created on the first getInstance call and returned on every later one; the class keeps no
	 * other state.
	 */
	private static CorporateNameSolrIndexCreator instance = null;

	public static final CorporateNameSolrIndexCreator getInstance() {
		if (instance == null) {
			instance = new CorporateNameSolrIndexCreator();
		}

		return instance;
	}
	
	/**
	 * Sends documents to the URL in SOLR_SERVER_URL_FOR_AUTHORITY_DATA. Any exception ends the run
	 * and is printed, while batches already committed stay in the index.
	 */
	public void indexData()
	{
		System.out.println(	"...........Corporate Name Solr Index Creator .........................");
		
		Connection con = null;
		try{
						
			Properties pro = SystemFilesLoader.getInstance().getNewgenlibProperties();
			String solrUrl = pro.getProperty("SOLR_SERVER_URL_FOR_AUTHORITY_DATA");
			SolrServer server = new CommonsHttpSolrServer(solrUrl);				
			con= DBConnector.getInstance().getDBConnection();
				
				String authRecCount = "select count(*) from corporate_name_af";        				
				int authCount = 0;
			Statement stat1 = con.createStatement();
				ResultSet rsCount = stat1.executeQuery(authRecCount);

				// The count query returns one row; if none comes back, authCount stays 0 and the
				// indexing branch is skipped.
				while (rsCount.next())
				{            	    	
					authCount = rsCount.getInt(1);
				}
				rsCount.close();
				stat1.close();
				
	if(authCount > 0)
	{
           // Number of 500-row fetches: the quotient, plus one when it is non-zero, plus one when
           // the count is under 500. For 1200 rows that is 2 + 1 = 3 fetches (500, 500, 200); for
           // 300 rows, 0 + 1 = 1; for exactly 1000 rows, 2 + 1 = 3, and the third fetch returns no
           // rows.
           int iterationVal = authCount/500;
		   if((authCount/500)!=0)
		   {
			   iterationVal=iterationVal+1;
			}
			
			if(authCount < 500)
			{
				iterationVal=iterationVal+1;
			}

			// Begin work opens a transaction so the declared cursor stays alive across the
			// separate fetch statements below. The cursor walks the rows in corporate_name_id
			// order, and each fetch continues where the previous one stopped.
			String query = "Begin work;declare CorporateName cursor for select * from corporate_name_af order by corporate_name_id";

			Statement statx = con.createStatement();
			statx.execute(query);
            
			for(int x=0; x < iterationVal; x++)
			{
				String newQuery = "fetch forward 500 from CorporateName";

				Statement stat = con.createStatement();
				ResultSet rs = stat.executeQuery(newQuery);
				
				// Holds only this batch's documents, so memory use stays bounded by one fetch.
				Vector vecFlush = new Vector(500);
				while(rs.next())
				{
					Integer corporate_name_id = rs.getInt("corporate_name_id");
					Integer library_id =  rs.getInt("library_id");	
					
					System.out.println("..............corporate_name_id: "+corporate_name_id);
				
					String name = rs.getString("name");
					String note = rs.getString("note");
					
					// A row missing its name or its note gets no document at all, not even one
					// with the name fields.
					if(name == null || note == null)
					{
						continue;
					}
					
					SolrInputDocument solrInputDocument = new SolrInputDocument();
					solrInputDocument.addField("AF_ID", corporate_name_id);            			        	            
					solrInputDocument.addField("AF_LIB_ID", library_id);
					// The unique key joins id, library and the 110 type. For example, id 42 in
					// library 1 gives 42_1_110, so the same id in another library or another
					// authority type stays distinct.
					solrInputDocument.addField("ID", corporate_name_id+"_"+library_id+"_"+"110");					
					solrInputDocument.addField("Type", "110");
					solrInputDocument.addField("a_str", name);
					solrInputDocument.addField("a", name);
					
					// A name that is empty or only whitespace gets no first-letter field.
					if(name != null && name.trim().length()>=1)
		        	{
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
		    		// A note that is not well-formed XML is logged, and the record is left
		    		// out of the index, as in the other authority indexers.
		    		try {
		    				doc = saxb.build(new StringReader(note));
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
				if(doc != null)
				{
				
					Element recEle = doc.getRootElement();
					// Only datafield children of the root are read. Tag 110 adds the heading's
					// subfields, and tag 410 adds variant names; all other tags are ignored.
					List datafldsList = recEle.getChildren("datafield");

					for(int i=0; i < datafldsList.size(); i++)
					{
						String tagNo = (((Element)datafldsList.get(i)).getAttributeValue("tag"));
				
                          if(tagNo.equalsIgnoreCase("110"))
                          {
                        	  
                        	  List subfldsList = ((Element)datafldsList.get(i)).getChildren();

              				  for(int j=0; j < subfldsList.size(); j++ )
              				  {
              					Element codeEle = (Element)subfldsList.get(j);

              					String code = codeEle.getAttributeValue("code");
              	
              					// Subfields b to z are copied, except i, u and w, each under its
              					// own code as the field name. Subfield a is not in the list
              					// because the name column already fills a.
              					if(code.equalsIgnoreCase("b") || code.equalsIgnoreCase("c") || code.equalsIgnoreCase("d")
            						|| code.equalsIgnoreCase("e") || code.equalsIgnoreCase("f") || code.equalsIgnoreCase("g") || code.equalsIgnoreCase("h") || code.equalsIgnoreCase("j") 
            						|| code.equalsIgnoreCase("k") || code.equalsIgnoreCase("l") || code.equalsIgnoreCase("m") || code.equalsIgnoreCase("n") 
            						|| code.equalsIgnoreCase("o") || code.equalsIgnoreCase("p") || code.equalsIgnoreCase("q") 
            						|| code.equalsIgnoreCase("r") || code.equalsIgnoreCase("s") || code.equalsIgnoreCase("t") || code.equalsIgnoreCase("v") || code.equalsIgnoreCase("x")
            						|| code.equalsIgnoreCase("y") || code.equalsIgnoreCase("z"))
              					{
              						String subfldVal = codeEle.getText();
              						solrInputDocument.addField(code, subfldVal);
              					}
              				  }
                              
                          }
                          else if(tagNo.equalsIgnoreCase("410"))
                          {
                        	  List subfldsList = ((Element)datafldsList.get(i)).getChildren();

              				  for(int j=0; j < subfldsList.size(); j++ )
              				  {
              					Element codeEle = (Element)subfldsList.get(j);

              					String code = codeEle.getAttributeValue("code");
              	
              					String subfldVal = codeEle.getText();
              					
              					// addField appends one more value for every 410 subfield a, so a
              					// record with several variant names carries them all.
              					if(code.equalsIgnoreCase("a"))
              					{
              						solrInputDocument.addField("4XX_a_str", subfldVal);            						
              						solrInputDocument.addField("4XX_a", subfldVal);
              						            					
              						if(subfldVal.length() >= 1)
              						{
              							solrInputDocument.addField("4XX_a_firstletter", subfldVal.charAt(0));
              						}
              					}
              				  }
                          }
					
				}
					vecFlush.addElement(solrInputDocument);
				}
					
				}
				
				rs.close();
				stat.close();
				
				// The batch is committed before the next fetch. If a later batch fails, the
				// earlier ones remain searchable.
				server.add(vecFlush);
				server.commit();
				
				
            }
            	
            statx.close();
			
			statx = con.createStatement();
			
			statx.execute("CLOSE CorporateName");
			statx.close();
			con.close();
		}
		else
		{
		System.out.println("########### There is no data is available in the Database ##############");
		}
		
	}catch(Exception e)
	{
		e.printStackTrace();	
    }
	finally
	{
		// Closing the connection releases its statements, its cursor and the open
		// transaction on every path, also after an exception or when the table is empty.
		try
		{
			if(con != null)
				con.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
		
	}
	
	
}
