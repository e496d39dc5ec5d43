/*
 * Supplies JDBC connections from a DataSource that is found through JNDI on first use, with names
 * and credentials read from pas.properties, and keeps a Transaction for each thread. getDataSource
 * loads the DataSource and caches it in a static field. getConnection builds on it with autocommit
 * on, and getTransactionConnection then opens a transaction by turning autocommit off or by
 * running BEGIN TRANSACTION.
 */
package com.pribevio.rbloois.jdbc;

import com.pribevio.rbloois.SystemException;
import com.pribevio.rbloois.util.PropUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Tries datasources in the order provided in pas.properties,
 * using the naming of "dao.datasource". Subsequent datasources
 * are interpreted as being comma-separated after the first
 */
public class PASDataSource {
    static Logger logger = Logger.getLogger(PASDataSource.class);

    /**
     * These four fields are filled only by the properties load in getDataSource; after
     * setDataSource they stay null or false, so connections use the no-argument getConnection and
     * transactions turn autocommit off.
     */
    private static boolean useBeginTransaction;
    private static String username;
    private static String password;
    private static String dataSourceName;

    private static DataSource dataSource;

    /**
     * Each thread gets its own Transaction, created the first time that thread calls
     * getTransaction.
     */
    private static ThreadLocal<Transaction> transaction = new ThreadLocal<Transaction>() {
        @Override
        protected Transaction initialValue() {
            return new Transaction();
        }
    };

    private PASDataSource() {
    }

    /**
     * Get the data source for the system.
     * 
     * @return the requested data source
     * @throws IllegalStateException
     *             if the resource has not been set
     */
    public static DataSource getDataSource() {
        // The lookup runs only while no DataSource is cached; once one is set, later calls return
        // it without rereading the properties.
        if (dataSource == null) {
            try {
                Properties props = PropUtil.readProperties(
                        "/pas.properties,/vip/pas.properties", false);
                dataSourceName = props.getProperty("dao.datasource");
                // Only the exact lowercase value true enables BEGIN TRANSACTION; a missing or
                // different value leaves it false.
                useBeginTransaction = "true".equals(props.getProperty("dao.usebegintransaction"));
                username = props.getProperty("dao.username");
                password = props.getProperty("dao.password");
            } catch (IOException e) {
                throw new SystemException(
                        "IOException reading pas.properties: " + e.getMessage());
            }
            logger.info("Properties pas.properties read:");
            logger.info("dao.datasource = " + dataSourceName);
            logger.info("dao.usebegintransaction = " + useBeginTransaction);
            logger.info("dao.username = " + username);
            if (dataSourceName == null) {
                throw new IllegalStateException("Resource not set, cannot lookup datasource");
            }
            InitialContext ic;
            try {
                ic = new InitialContext();
            } catch (NamingException e) {
                throw new SystemException("Error creating InitialContext: " + e);
            }
            boolean found = false;
            // Names are split on commas and tried in order, and the first successful lookup wins;
            // they are not trimmed, so "jdbc/a, jdbc/b" tries " jdbc/b" with its leading space.
            StringTokenizer tok = new StringTokenizer(dataSourceName, ",");
            while (tok.hasMoreTokens()) {
                String datasource = tok.nextToken();
                try {
                    logger.info("trying datasource: " + datasource);
                    dataSource = (DataSource) ic.lookup(datasource);
                    found = true;
                    break;
                } catch (NamingException e) {
                    // not found, try the next one
                }
            }
            // Reached when no name was found by the lookup.
            if (!found) {
                throw new SystemException("Could not lookup one of:" + dataSourceName);
            }
        }
        return dataSource;
    }

    public static void setUser(String username) {
        PASDataSource.getTransaction().setUser(username);
    }

    public static Transaction getTransaction() {
        return transaction.get();
    }

    public static Transaction getExistingTransaction() {
        Transaction trans = getTransaction();
        trans.testOpen();
        trans.testValid();
        return trans;
    }

    /**
     * Return a non-transaction connection, with autocommit on.
     */
    public static Connection getConnection() throws SQLException {
        DataSource ds = getDataSource();
        Connection conn;
        // Credentials are passed only when dao.username was set; the password may still be null
        // then.
        if (username != null) {
            conn = ds.getConnection(username, password);
        } else {
            conn = ds.getConnection();
        }
        // Autocommit is forced on, whatever the pool's default, so each statement commits by
        // itself.
        conn.setAutoCommit(true);
        return conn;
    }

    /**
     * Return a transaction connection, ready for changes to be made
     */
    public static Connection getTransactionConnection() throws SQLException {
        Connection conn = getConnection();
        try {
            if (!useBeginTransaction) {
                // start the transaction by turning autocommit off
                conn.setAutoCommit(false);
            } else {
                Statement stat = conn.createStatement();
                try {
                    // Used when dao.usebegintransaction is true; autocommit stays on and this
                    // statement opens the transaction in the database.
                    stat.execute("BEGIN TRANSACTION");
                } finally {
                    stat.close();
                }
            }
            return conn;
        } catch (SQLException e) {
            // Closes the connection before rethrowing, because the caller never receives it and
            // could not close it.
            conn.close();
            throw new SystemException("Exception while starting a transaction: "
                    + e.getMessage());
        }
    }

    public static void closeConnection(Connection conn) throws SQLException {
        conn.close();
    }

    public static String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * Sets the datasource directly, so that pas.properties is not read
     * to find out what it is.
     */
    public static void setDataSource(DataSource dataSource) {
        // Setting this before the first getDataSource skips the properties read and the JNDI
        // lookup; setting it later replaces the cached DataSource.
        PASDataSource.dataSource = dataSource;
    }
}
