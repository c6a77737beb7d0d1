package org.renvezo.ngl.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens connections to the catalogue database named in the settings.
 */
public class DBConnector {

    private static DBConnector instance = null;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static final DBConnector getInstance() {
        if (instance == null) {
            instance = new DBConnector();
        }
        return instance;
    }

    /**
     * Returns a new connection on every call; the caller closes it.
     */
    public Connection getDBConnection() throws Exception {
        Properties pro = SystemFilesLoader.getInstance().getNewgenlibProperties();
        return DriverManager.getConnection(pro.getProperty("DATABASE_URL"), pro.getProperty("DATABASE_USER"),
                pro.getProperty("DATABASE_PASSWORD"));
    }
}
