package com.pribevio.rbloois.jdbc;

import com.pribevio.rbloois.SystemException;
import com.pribevio.rbloois.logging.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Stack;

/**
 * The transaction object is used to administer the interaction with the database. It handles open
 * and close of connections, commit, rollback and the distribution of connections. Transactions can
 * be nested.
 * <p>
 * Every <code>open()</code> has to be matched by a <code>close()</code> in the right order.
 * Therefore, these actions should be carried out within a try/finally block. In addition, it is
 * necessary to mark the transaction by calling {@link #setCommit()}, otherwise a rollback is
 * assumed.
 * </p>
 * <p>
 * Example: 
 * <pre><code>
 * Transaction trans = new Transaction();
 * trans.open();
 * try {
 *      //  ... Data modifications
 *      
 *     trans.setCommit();
 * }
 * finally {
 *      try {
 *          trans.close();
 *      }
 *      catch (IllegalStateException e) {
 *          // ignore 
 *      }
 * }
 * </code></pre>
 */

public class Transaction {

    /** Open a read-write transaction. This is the default. */
    public static int READWRITE = 0;
    /** Open a read-only transaction. */
    public static int READONLY = 1;

    static Logger logger = new Logger(Transaction.class);
    private Connection connection;
    /**
     * Nesting depth; a connection is held only while this is above zero.
     */
    private int iOpen = 0;
    /**
     * One entry per open, popped by the matching close.
     */
    private Stack<Boolean> readOnly;
    private boolean aborted = false;
    private boolean committed = false;
    private String userName = null;

    public Transaction() {
        readOnly = new Stack<Boolean>();
        logger.debug("Created.");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() {
        logger.debug("Finalized.");
    }

    public boolean isOpen() {
        return iOpen > 0;
    }

    public void testOpen() {
        if (! isOpen()) {
            throw new IllegalStateException("Transaction not open");
        }
    }

    public boolean isValid() {
        return !aborted;
    }

    public void testValid() {
        if (! isValid()) {
            throw new IllegalStateException("Transaction is aborted");
        }
    }

    /** Returns the connection of the open, valid transaction. */
    public Connection getConnection() {
        testOpen();
        testValid();
        return connection;
    }

    /** Set the username for the next connection that is obtained from the pool. */
    public void setUser(String username) {
        // Takes effect only when the outermost open next obtains a connection.
        userName = username.toUpperCase();
    }

    /**
     * Open a transaction.
     * <p>
     * Related:<br>
     * <code>boolean {@link #isOpen()}</code> : returns true if a transaction is open.<br>
     * 
     * <code>void {@link #testOpen()}</code> : Insures that a transaction is open and throws an
     * {@link IllegalStateException} if not.
     * 
     * <code>void {@link #testValid()}</code> : Insures that the transaction was not aborted and
     * throws an {@link IllegalStateException} if it has.
     * @param mode
     *            {@link #READWRITE} or {@link #READONLY}
     * @return the connection of the transaction
     */
    public Connection open(int mode) {
        // Any mode other than READONLY is treated as read-write.
        boolean readonly = mode == READONLY;
        logger.debug("open( "+(readonly ? "READONLY" : "READWRITE")+" )");
        // Only the outermost open obtains a connection and clears the aborted flag; nested opens
        // share it.
        if (iOpen == 0) {
            aborted = false;
            try {
                connection = PASDataSource.getTransactionConnection();
                if (userName != null) {
                    try {
                        CallableStatement stat = connection.prepareCall("BEGIN SESSION_VARS.SET_USER( ? ); END;");
                        try {
                            stat.setString(1, userName);
                            stat.execute();
                        } finally {
                            stat.close();
                        }
                    } catch (SQLException e) {
                        // No close will follow, so the connection goes back to the pool here.
                        connection.close();
                        throw e;
                    }
                    logger.debug("got connection from pool, user = " + userName);
                } else {
                    logger.debug("got connection from pool");
                }
            } catch (SQLException e) {
                throw new SystemException(e);
            }
        }
        // An open inside an aborted transaction fails before the depth changes, so no close is
        // expected for it.
        testValid();
        iOpen++;
        readOnly.push(new Boolean(readonly));
        // setCommit applies to the innermost level only and must follow the latest open.
        committed = false;
        return connection;
    }

    public Connection open() {
        return open(READWRITE);
    }

    /**
     * Close a transaction.
     * <p>
     * If this was the last 'open', the database transaction is committed or rolled back depending
     * on the mode (@see {@link #open(int)}) and {@link #setCommit()}. The database
     * connection is released back to the connection pool.
     * <p>
     * Related:<br>
     * <code>{@link #setCommit()}</code> : commit the transaction.<br>
     * 
     * <code>{@link #testOpen()}</code> : Tests that a transaction is open and throws an
     * {@link IllegalStateException} if not.
     */
    public void close() {
        logger.debug("close( )");
        testOpen();
        iOpen--;
        // A read-write level closed without setCommit aborts the whole transaction, and the outer
        // levels' setCommit cannot undo it. Example: open, open, setCommit, close, close rolls
        // back, because the outer level never called setCommit.
        if (!readOnly.pop().booleanValue() && !committed) {
            aborted = true;
        }
        // The outermost close rolls back if any level aborted, otherwise it commits;
        // read-only-only transactions also commit.
        if (iOpen == 0) {
            try {
                try {
                    if (aborted) {
                        connection.rollback();
                        logger.debug("rolled back.");
                    } else {
                        connection.commit();
                        logger.debug("committed.");
                    }
                } finally {
                    // Released even when the commit or rollback fails, since the depth is zero.
                    connection.close();
                }
                logger.debug("released connection to pool.");

            } catch (SQLException e) {
                throw new SystemException(e);
            }
            connection = null;
        }
        // Reset so the next enclosing level needs its own setCommit.
        committed = false;
    }

    /**
     * mark the transaction to commit. This does only work if READWRITE has been passed as argument
     * to the open call.
     */
    public void setCommit() {
        logger.debug("setCommit( )");
        // Throws EmptyStackException when no transaction is open.
        if (readOnly.peek().booleanValue()) {
            throw new IllegalStateException("setCommit( ) not possible on readonly transaction.");
        }
        committed = true;
    }
}
