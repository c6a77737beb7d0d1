/*
 * Command-line entry point that rebuilds search indexes by calling the indexers in a fixed order.
 * With no arguments, or with the argument ALL, it calls deleteData and then indexingData for the
 * bibliographic index, runs seven authority indexers, and then indexes user profiles and
 * discussions. BIBLIOGRAPHIC, USER and DISCUSSION each run one of those groups alone. An optional
 * second argument is stored in the static field cure before any indexing starts.
 */
package org.renvezo.ngl.indexing;

public class NewClass {

    /**
     * Holds the second command-line argument when one is given and the string "false" otherwise;
     * being public and static, it keeps that value for any code that runs after main sets it.
     */
    public static String cure = "false";

    public static void main(String[] args) {
        try {
            if (args.length == 0) {
                // deleteData is called before indexingData on the same shared instance, so the
                // bibliographic rebuild always follows the delete.
                NewBibliographicSolrIndexCreator.getInstance().deleteData();
                NewBibliographicSolrIndexCreator.getInstance().indexingData();
                CorporateNameSolrIndexCreator.getInstance().indexData();
                FormGenreSolrIndexCreator.getInstance().indexData();
                MeetingNameSolrIndexCreator.getInstance().indexData();
                PersonalNameSolrIndexCreator.getInstance().indexData();
                SubGeoNameSolrIndexCreator.getInstance().indexData();
                SubTopicSolrIndexCreator.getInstance().indexData();
                UniformTitleSolrIndexCreator.getInstance().indexData();

                
                UserProfileIndexer upi = new UserProfileIndexer();
                upi.indexingData();
                DiscussionIndexer di = new DiscussionIndexer();
                di.indexingData();
                
            } else {

                // The type is matched with case-sensitive equals, so "all" or any unknown value
                // matches no branch and main ends without indexing anything.
                String type = args[0];
                if( args.length > 1){
                     cure = args[1];
                }
                if (type.equals("BIBLIOGRAPHIC")) {
                    NewBibliographicSolrIndexCreator.getInstance().deleteData();
                    NewBibliographicSolrIndexCreator.getInstance().indexingData();
                    CorporateNameSolrIndexCreator.getInstance().indexData();
                    FormGenreSolrIndexCreator.getInstance().indexData();
                    MeetingNameSolrIndexCreator.getInstance().indexData();
                    PersonalNameSolrIndexCreator.getInstance().indexData();
                    SubGeoNameSolrIndexCreator.getInstance().indexData();
                    SubTopicSolrIndexCreator.getInstance().indexData();
                    UniformTitleSolrIndexCreator.getInstance().indexData();
                                        
                } else if (type.equals("USER")) {
                    UserProfileIndexer upi = new UserProfileIndexer();
                    upi.indexingData();
                } else if (type.equals("DISCUSSION")) {
                    DiscussionIndexer di = new DiscussionIndexer();
                    di.indexingData();
                }else if (type.equals("ALL")) {
                    NewBibliographicSolrIndexCreator.getInstance().deleteData();
                    NewBibliographicSolrIndexCreator.getInstance().indexingData();
                    CorporateNameSolrIndexCreator.getInstance().indexData();
                    FormGenreSolrIndexCreator.getInstance().indexData();
                    MeetingNameSolrIndexCreator.getInstance().indexData();
                    PersonalNameSolrIndexCreator.getInstance().indexData();
                    SubGeoNameSolrIndexCreator.getInstance().indexData();
                    SubTopicSolrIndexCreator.getInstance().indexData();
                    UniformTitleSolrIndexCreator.getInstance().indexData();

                    
                    UserProfileIndexer upi = new UserProfileIndexer();
                    upi.indexingData();
                    DiscussionIndexer di = new DiscussionIndexer();
                    di.indexingData();
                }
            }

        } catch (Exception exp) {
            // Any exception that reaches this point skips every later step; main then returns
            // normally, so the process exit status does not show the failure.
            exp.printStackTrace();
            System.out.println("Error in indexing !!!!!!!!!!!");
        }
    }
}
