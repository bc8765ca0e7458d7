package com.solleren.clusterfinder.database;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.function.BiConsumer;

/**
 * Static access to the embedded Derby database: a small pool of auto-commit connections, and
 * helpers that prepare, bind, run, close and release in one call. Every helper throws the
 * SQLException of a failing statement to its caller.
 */
public class DatabaseManager {

    /** Binds the parameters of a prepared statement. */
    public interface Binder {
        void bind(PreparedStatement ps) throws SQLException;
    }

    /** Maps the current row; the cursor is moved by DatabaseManager, never by the mapper. */
    public interface RowMapper<T> {
        T map(ResultSet rs) throws SQLException;
    }

    /** Tables and first-start rows, run when the database is created. */
    private static final String SCHEMA_RESOURCE = "schema.sql";

    /** Idle connections kept for reuse; more may be handed out, the surplus is closed on release. */
    private static final int MAX_IDLE = 4;

    private static final Deque<Connection> idle = new ArrayDeque<>();
    private static String url;
    private static Properties credentials;

    /**
     * Opens jdbc:derby:dbName as user. With create set and no directory at dbName, the database is
     * created from the shipped schema; otherwise a missing database is an error. Throws if the
     * database cannot be opened.
     */
    public static synchronized void initDatabase(String dbName, String user, String password, boolean create)
            throws Exception {
        shutdown();
        // registers the embedded driver also where DriverManager cannot find it on its own (exec:java)
        Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
        url = "jdbc:derby:" + dbName;
        credentials = new Properties();
        credentials.put("user", user);
        credentials.put("password", password);
        if (create && !new File(dbName).exists()) {
            try (Connection c = DriverManager.getConnection(url + ";create=true", credentials)) {
                runScript(c);
            }
        }
        releaseConnection(getConnection());
    }

    /** Runs the schema resource statement by statement; lines starting with -- are comments. */
    private static void runScript(Connection c) throws Exception {
        String script;
        try (InputStream in = DatabaseManager.class.getResourceAsStream(SCHEMA_RESOURCE)) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Statement st = c.createStatement()) {
            for (String sql : script.replaceAll("(?m)^\\s*--.*$", "").split(";")) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
        }
    }

    /** Hands out a connection in auto-commit mode; callers give it back with releaseConnection. */
    public static synchronized Connection getConnection() throws Exception {
        if (url == null) {
            throw new SQLException("The database has not been initialised");
        }
        Connection c = idle.poll();
        while (c != null && c.isClosed()) {
            c = idle.poll();
        }
        if (c == null) {
            c = DriverManager.getConnection(url, credentials);
        }
        c.setAutoCommit(true);
        return c;
    }

    public static synchronized void releaseConnection(Connection c) throws Exception {
        if (c == null || c.isClosed()) {
            return;
        }
        if (idle.size() < MAX_IDLE) {
            idle.push(c);
        } else {
            c.close();
        }
    }

    /** Closes the pooled connections; the Derby engine itself keeps running. */
    public static synchronized void shutdown() throws Exception {
        while (!idle.isEmpty()) {
            idle.pop().close();
        }
    }

    /** Runs sql on the caller's connection; the statement closes when the result set is closed. */
    public static ResultSet executeQueryNoParams(Connection c, String sql) throws Exception {
        Statement st = c.createStatement();
        st.closeOnCompletion();
        return st.executeQuery(sql);
    }

    public static int executeUpdate(String sql) throws Exception {
        Connection c = getConnection();
        try (Statement st = c.createStatement()) {
            return st.executeUpdate(sql);
        } finally {
            releaseConnection(c);
        }
    }

    /** binder may be null for a statement without parameters. */
    public static int update(String sql, Binder binder) throws Exception {
        Connection c = getConnection();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            if (binder != null) {
                binder.bind(ps);
            }
            return ps.executeUpdate();
        } finally {
            releaseConnection(c);
        }
    }

    public static <T> List<T> queryList(String sql, Binder binder, RowMapper<T> mapper) throws Exception {
        return query(sql, binder, rs -> {
            List<T> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(mapper.map(rs));
            }
            return rows;
        });
    }

    /** The first row mapped, or empty when there is none. */
    public static <T> Optional<T> queryOne(String sql, Binder binder, RowMapper<T> mapper) throws Exception {
        return query(sql, binder, rs -> rs.next() ? Optional.ofNullable(mapper.map(rs)) : Optional.<T>empty());
    }

    public static boolean exists(String sql, Binder binder) throws Exception {
        return query(sql, binder, ResultSet::next);
    }

    /**
     * Binds and adds one batch entry per item, then runs the batch. The binder cannot throw
     * checked exceptions, so binders wrap SQLException in RuntimeException.
     */
    public static <T> int[] batch(String sql, Collection<T> items, BiConsumer<PreparedStatement, T> binder)
            throws Exception {
        Connection c = getConnection();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (T item : items) {
                binder.accept(ps, item);
                ps.addBatch();
            }
            return ps.executeBatch();
        } finally {
            releaseConnection(c);
        }
    }

    /** Runs a query and hands the whole result set to reader. */
    private static <R> R query(String sql, Binder binder, RowMapper<R> reader) throws Exception {
        Connection c = getConnection();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            if (binder != null) {
                binder.bind(ps);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return reader.map(rs);
            }
        } finally {
            releaseConnection(c);
        }
    }
}
