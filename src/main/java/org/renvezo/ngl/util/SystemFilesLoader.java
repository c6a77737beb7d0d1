package org.renvezo.ngl.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the indexer settings (Solr core URLs and database) from indexer.properties on the
 * classpath.
 */
public class SystemFilesLoader {

    private static SystemFilesLoader instance = null;

    private Properties properties = null;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static final SystemFilesLoader getInstance() {
        if (instance == null) {
            instance = new SystemFilesLoader();
        }
        return instance;
    }

    /**
     * The settings are read on the first call and kept for later calls.
     */
    public Properties getNewgenlibProperties() throws IOException {
        if (properties == null) {
            Properties pro = new Properties();
            InputStream in = SystemFilesLoader.class.getResourceAsStream("/indexer.properties");
            try {
                pro.load(in);
            } finally {
                in.close();
            }
            properties = pro;
        }
        return properties;
    }
}
