/*
 * Rebuilds the form/genre entries of the authority Solr index from the formgenre_af table.
 * indexData counts the terms, declares a cursor over them in formgenre_id order, and fetches them
 * 500 at a time. Each term that has both a name and a note becomes a Solr document. The heading
 * subfields from tag 155 and the variant names from tag 455 of the XML note are added to that
 * document. Every batch is added and committed before the next fetch, within the one transaction
 * that keeps the cursor open.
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

public class FormGenreSolrIndexCreator {
	
	/**
	 * Single shared instance, made lazily by getInstance; no other state is kept between calls.
	 */
	private static FormGenreSolrIndexCreator instance = null;

	public static final FormGenreSolrIndexCreator getInstance() {
		if (instance == null) {
			instance = new FormGenreSolrIndexCreator();
		}

		return instance;
	}
	
	/**
	 * Documents go to the URL in SOLR_SERVER_URL_FOR_AUTHORITY_DATA, the same index the other
	 * authority types use, told apart by the Type field. An exception stops the run after printing
	 * it, and batches already committed stay indexed.
	 */
	public void indexData()
	{
		System.out.println(	"...........Form Genre Solr Index Creator.........................");
		Connection con = null;
		try{
		
		
		Properties pro = SystemFilesLoader.getInstance().getNewgenlibProperties();
		String solrUrl = pro.getProperty("SOLR_SERVER_URL_FOR_AUTHORITY_DATA");
		SolrServer server = new CommonsHttpSolrServer(solrUrl);		
				
		con= DBConnector.getInstance().getDBConnection();
			
            String authRecCount = "select count(*) from formgenre_af";        				
			int authCount = 0;
			Statement statx = con.createStatement();
			ResultSet rsCount = statx.executeQuery(authRecCount);

			// If the count query returns no row, authCount stays 0 and only the no-data message is
			// printed.
			while (rsCount.next())
			{            	    	
				authCount = rsCount.getInt(1);
			}
			rsCount.close();
			statx.close();
            
			if(authCount > 0)
			{
            
            	// Batches to fetch: the quotient by 500, one more if it is non-zero, and one more
            	// if fewer than 500 terms exist. For example, 1501 terms gives 3 + 1 = 4 fetches
            	// (500, 500, 500, 1), and 120 terms gives 0 + 1 = 1.
            	int iterationVal = authCount/500;
			   			
				if((authCount/500)!=0)
				{
					iterationVal=iterationVal+1;
				}

				if(authCount < 500)
					{
						iterationVal=iterationVal+1;
					}

					// The cursor exists only inside the transaction begun here, which is why every
					// fetch uses the same connection.
					String query = "Begin work;declare Formgenre cursor for select * from formgenre_af order by formgenre_id";

					statx = con.createStatement();
					statx.execute(query);
		            
					for(int x=0; x<iterationVal; x++)
					{
						String newQuery = "fetch forward 500 from Formgenre";

						Statement stat1 = con.createStatement();
						ResultSet rs = stat1.executeQuery(newQuery);

						// New list per batch, so each Solr add carries at most 500 documents.
						Vector vecFlush = new Vector(500);
						while(rs.next())
						{
							Integer formgenre_id = rs.getInt("formgenre_id");
							Integer library_id =  rs.getInt("library_id");	
							System.out.println("..............formgenre_id: "+formgenre_id);						
							String formgenrename = rs.getString("formgenrename");
							String note = rs.getString("note");
							
							// A term without a name or a note produces no document and is skipped
							// quietly.
							if(formgenrename == null || note == null)
							{
								continue;
							}
							
							SolrInputDocument solrInputDocument = new SolrInputDocument();
							solrInputDocument.addField("AF_ID", formgenre_id);	            
							solrInputDocument.addField("AF_LIB_ID", library_id);							
							// Key made from id, library and type 155. For example, term 7 in
							// library 3 becomes 7_3_155, which keeps it apart from other authority
							// types sharing the index.
							solrInputDocument.addField("ID", formgenre_id+"_"+library_id+"_"+"155");							
							solrInputDocument.addField("Type", "155");														
							solrInputDocument.addField("a_str", formgenrename);							
							solrInputDocument.addField("a", formgenrename);
							
							// A first-letter field is only added when the name holds a non-blank
							// character.
							if(formgenrename != null && formgenrename.trim().length()>=1)
				        	{
								solrInputDocument.addField("a_firstletter", formgenrename.charAt(0));            			           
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
				    				// An unparsable note is logged, and the term is left out of
				    				// the index.
				    				doc = saxb.build(new StringReader(note));
				    			} catch (Exception e) {
				    				e.printStackTrace();
				    			}
						if(doc != null)
						{
						
							Element recEle = doc.getRootElement();
							// Only datafield children of the root element are examined; tags other
							// than 155 and 455 add nothing.
							List datafldsList = recEle.getChildren("datafield");

							for(int i=0; i < datafldsList.size(); i++)
							{
								String tagNo = (((Element)datafldsList.get(i)).getAttributeValue("tag"));
						
								  if(tagNo.equalsIgnoreCase("155"))
		                          {
		                        	  
		                        	  List subfldsList = ((Element)datafldsList.get(i)).getChildren();

		              				  for(int j=0; j < subfldsList.size(); j++ )
		              				  {
		              					Element codeEle = (Element)subfldsList.get(j);

		              					String code = codeEle.getAttributeValue("code");
		              	
		              					// Copies subfields b to z except i, u and w, each as a
		              					// field named after its code. Subfield a is absent from
		              					// the list; the name column already fills a.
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
		                          else if(tagNo.equalsIgnoreCase("455"))
		                          {
		                        	  List subfldsList = ((Element)datafldsList.get(i)).getChildren();

		              				  for(int j=0; j < subfldsList.size(); j++ )
		              				  {
		              					Element codeEle = (Element)subfldsList.get(j);

		              					String code = codeEle.getAttributeValue("code");
		              	
		              					String subfldVal = codeEle.getText();
		              					
		              					// Each 455 subfield a appends another value to the 4XX
		              					// fields, so several variant names all end up on the one
		              					// document.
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
							// Reached only for a parsed note, so the document joins the batch only
							// then.
							vecFlush.addElement(solrInputDocument);
						}
							
						
						
					}
					
					rs.close();
					stat1.close();
					
					// Sending and committing per batch makes each batch durable on its own. A
					// failure in a later fetch leaves earlier terms indexed.
					server.add(vecFlush);
					server.commit();
					
					
    	            }
    	            	
    	            statx.close();
    				
    				statx = con.createStatement();
    				
    				// Closes the cursor; the transaction begun with it ends when the connection
    				// closes.
    				statx.execute("CLOSE Formgenre");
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
