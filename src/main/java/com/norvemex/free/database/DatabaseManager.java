/*
 * Persists rental properties, their rentals and their trusted-member lists in a SQLite file,
 * reached through a HikariCP pool that holds a single connection. initialize must run before any
 * other method: it builds the pool, creates the three tables if they are absent, then adds the
 * region columns to older property tables. Each CRUD method borrows the connection, runs one or
 * two prepared statements, closes everything with try-with-resources and lets SQLException reach
 * the caller. Properties are found and updated by their unique name, rentals point at properties
 * by numeric id, and trust rows point at properties by name; two private mappers turn rows into
 * Property and Rental objects.
 */
package com.norvemex.free.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.norvemex.free.models.Property;
import com.norvemex.free.models.PropertyType;
import com.norvemex.free.models.Rental;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * DatabaseManager
 * ════════════════
 * Manages the SQLite database lifecycle via HikariCP connection pooling.
 */
public class DatabaseManager {

    /**
     * Stays null until initialize runs, so any data method called before that fails; close checks
     * for null for the same reason.
     */
    private HikariDataSource dataSource;
    private final Logger logger;
    private final String dbPath;

    public DatabaseManager(Logger logger, String dbPath) {
        this.logger = logger;
        this.dbPath = dbPath;
    }

    // ── Initialization ─────────────────────────────────────────────────────────

    public void initialize() throws SQLException {
        HikariConfig config = new HikariConfig();
        // The query parameters ask the SQLite driver for write-ahead logging and NORMAL
        // synchronous mode on every connection it opens.
        config.setJdbcUrl("jdbc:sqlite:" + dbPath + "?journal_mode=WAL&synchronous=NORMAL");
        config.setDriverClassName("org.sqlite.JDBC");

        // A single pooled connection for the SQLite file.
        config.setMaximumPoolSize(1);
        // With both the maximum size and minimum idle set to 1, exactly one connection stays open
        // and all callers take turns with it; a caller that waits longer than the 30-second
        // connection timeout gets an SQLException.
        config.setMinimumIdle(1);
        config.setConnectionTimeout(30_000);
        config.setIdleTimeout(600_000);
        // The idle timeout is 10 minutes and the maximum lifetime is 30 minutes, after which the
        // pool retires the connection and opens a fresh one.
        config.setMaxLifetime(1_800_000);
        config.setConnectionTestQuery("SELECT 1");
        config.setPoolName("NorveMex-Pool");

        dataSource = new HikariDataSource(config);

        // Order matters: the tables must exist before migration runs ALTER TABLE on properties. On
        // a fresh database every ALTER fails with "duplicate column name" because CREATE already
        // added those columns, and migrateDatabase ignores that error.
        createTables();
        migrateDatabase();

        logger.info("[NorveMex] Database initialized successfully.");
    }

    // ── Schema Creation ────────────────────────────────────────────────────────

    /**
     * Create all tables if they don't already exist.
     */
    private void createTables() throws SQLException {
        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so an older properties
        // table keeps its old columns and depends on migrateDatabase for the region columns.
        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {

            // The unique name means a lookup by name returns at most one row. available holds 1 or
            // 0, x/y/z are the spawn point in world, and min/max hold the region box in
            // region_world.
            stmt.executeUpdate("""
                CREATE TABLE IF NOT EXISTS properties (
                    id           INTEGER PRIMARY KEY AUTOINCREMENT,
                    name         TEXT    UNIQUE NOT NULL,
                    type         TEXT    NOT NULL DEFAULT 'HOUSE',
                    price        REAL    NOT NULL DEFAULT 0,
                    duration_days INTEGER NOT NULL DEFAULT 7,
                    available    INTEGER NOT NULL DEFAULT 1,
                    tenant_uuid  TEXT,
                    world        TEXT,
                    x            REAL    DEFAULT 0,
                    y            REAL    DEFAULT 0,
                    z            REAL    DEFAULT 0,
                    min_x        INTEGER DEFAULT 0,
                    min_y        INTEGER DEFAULT 0,
                    min_z        INTEGER DEFAULT 0,
                    max_x        INTEGER DEFAULT 0,
                    max_y        INTEGER DEFAULT 0,
                    max_z        INTEGER DEFAULT 0,
                    region_world TEXT
                )
            """);

            // Times are stored as INTEGER longs, and active is 1 or 0; expireRental clears active
            // instead of deleting the row.
            stmt.executeUpdate("""
                CREATE TABLE IF NOT EXISTS rentals (
                    id              INTEGER PRIMARY KEY AUTOINCREMENT,
                    property_id     INTEGER NOT NULL,
                    tenant_uuid     TEXT    NOT NULL,
                    tenant_name     TEXT    NOT NULL,
                    start_time      INTEGER NOT NULL,
                    expiration_time INTEGER NOT NULL,
                    active          INTEGER NOT NULL DEFAULT 1,
                    FOREIGN KEY (property_id) REFERENCES properties(id)
                )
            """);

            // The UNIQUE pair is what turns a repeat INSERT OR IGNORE in addTrust into a no-op.
            // Rows are keyed by property name with no foreign key, and removeAllTrustForProperty
            // clears them separately.
            stmt.executeUpdate("""
                CREATE TABLE IF NOT EXISTS property_trust (
                    id             INTEGER PRIMARY KEY AUTOINCREMENT,
                    property_name  TEXT NOT NULL,
                    trusted_uuid   TEXT NOT NULL,
                    trusted_name   TEXT NOT NULL,
                    UNIQUE(property_name, trusted_uuid)
                )
            """);
        }
    }

    /**
     * Safe column migrations — wraps each ALTER TABLE in try/catch so a
     * "duplicate column name" error on an already-migrated database is silently
     * ignored.
     */
    private void migrateDatabase() {
        // These repeat the region columns of the CREATE statement, so they only add something to a
        // properties table created before those columns existed.
        String[] addColumnStatements = {
            "ALTER TABLE properties ADD COLUMN min_x        INTEGER DEFAULT 0",
            "ALTER TABLE properties ADD COLUMN min_y        INTEGER DEFAULT 0",
            "ALTER TABLE properties ADD COLUMN min_z        INTEGER DEFAULT 0",
            "ALTER TABLE properties ADD COLUMN max_x        INTEGER DEFAULT 0",
            "ALTER TABLE properties ADD COLUMN max_y        INTEGER DEFAULT 0",
            "ALTER TABLE properties ADD COLUMN max_z        INTEGER DEFAULT 0",
            "ALTER TABLE properties ADD COLUMN region_world TEXT"
        };

        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
            for (String sql : addColumnStatements) {
                // Each ALTER has its own try, so one failure does not stop the statements after
                // it.
                try {
                    stmt.executeUpdate(sql);
                } catch (SQLException e) {
                    // The SQLite error is recognised by a substring of its message. Any other
                    // failure is logged as a warning and not rethrown, so initialize still goes on
                    // to succeed.
                    if (!e.getMessage().contains("duplicate column name")) {
                        logger.warning("[NorveMex] Migration warning: " + e.getMessage());
                    }
                }
            }
        } catch (SQLException e) {
            // A connection failure during migration is also only logged, leaving the schema as
            // createTables left it.
            logger.warning("[NorveMex] Could not open connection for migration: " + e.getMessage());
        }
    }

    // ── Connection Management ──────────────────────────────────────────────────

    public void close() {
        // These guards let close run twice, or before initialize, without throwing.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }

    /**
     * The pool holds one connection, so a caller must close what it gets here promptly or every
     * other method blocks waiting for it.
     */
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // PROPERTY CRUD
    // ══════════════════════════════════════════════════════════════════════════

    public int createProperty(String name, PropertyType type, double price, int durationDays,
                               String world, double spawnX, double spawnY, double spawnZ,
                               int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                               String regionWorld) throws SQLException {
        // Fifteen placeholders, bound below in the same order as the column list.
        String sql = """
            INSERT INTO properties
              (name, type, price, duration_days, world, x, y, z,
               min_x, min_y, min_z, max_x, max_y, max_z, region_world)
            VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)
        """;
        // RETURN_GENERATED_KEYS makes the driver hand back the AUTOINCREMENT id of the new row.
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, name);
            // The type is stored by its enum name and read back through PropertyType.fromString in
            // mapProperty.
            ps.setString(2, type.name());
            ps.setDouble(3, price);
            ps.setInt(4, durationDays);
            ps.setString(5, world);
            ps.setDouble(6, spawnX);
            ps.setDouble(7, spawnY);
            ps.setDouble(8, spawnZ);
            ps.setInt(9, minX);
            ps.setInt(10, minY);
            ps.setInt(11, minZ);
            ps.setInt(12, maxX);
            ps.setInt(13, maxY);
            ps.setInt(14, maxZ);
            // region_world is kept apart from world because findOverlappingProperty filters on
            // region_world only.
            ps.setString(15, regionWorld);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // Returns -1 if the driver reports no key. A duplicate name breaks the UNIQUE
                // constraint, so executeUpdate throws before this point.
                return rs.next() ? rs.getInt(1) : -1;
            }
        }
    }

    /**
     * Returns the total number of properties currently in the database.
     */
    public int getPropertyCount() throws SQLException {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(
                "SELECT COUNT(*) FROM properties");
        ResultSet rs = ps.executeQuery()) {
            // COUNT(*) always yields one row, so the 0 branch only runs if the driver returns
            // none.
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /**
     * Returns the name of an existing property whose AABB overlaps with the
     * supplied bounding box, or {@code null} if no overlap exists.
     *
     * @param world      the world the new property will occupy
     * @param minX       min X of the new property bounding box
     * @param minY       min Y
     * @param minZ       min Z
     * @param maxX       max X
     * @param maxY       max Y
     * @param maxZ       max Z
     * @param excludeName property name to skip (i.e. the one being updated)
     * @return name of the first overlapping property, or {@code null}
     */
    public String findOverlappingProperty(String world, int minX, int minY, int minZ,
                                          int maxX, int maxY, int maxZ,
                                          String excludeName) throws SQLException {
        // Two AABBs overlap when: A.max >= B.min AND A.min <= B.max on every axis.
        // All boundaries are inclusive (closed intervals) to catch touching boxes.
        String sql = """
            SELECT name FROM properties
             WHERE region_world = ?
               AND name != ?
               AND max_x >= ? AND min_x <= ?
               AND max_y >= ? AND min_y <= ?
               AND max_z >= ? AND min_z <= ?
             LIMIT 1
        """;
        // On each axis the new box's min is compared with the stored max and its max with the
        // stored min. Example: stored x 0..10 and new x 10..20 give 10 >= 10 and 0 <= 20, so boxes
        // that touch at x=10 count as overlapping; a new x 11..20 gives 10 >= 11, which is false,
        // so there is no overlap.
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            // Rows whose region_world is NULL never match, because equality with NULL is not true
            // in SQL.
            ps.setString(1, world);
            // A null name is replaced because "name != NULL" is never true in SQL and would match
            // no rows at all.
            ps.setString(2, excludeName != null ? excludeName : "");
            ps.setInt(3, minX);
            ps.setInt(4, maxX);
            ps.setInt(5, minY);
            ps.setInt(6, maxY);
            ps.setInt(7, minZ);
            ps.setInt(8, maxZ);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString("name") : null;
            }
        }
    }

    public boolean deleteProperty(String name) throws SQLException {
        // The id is looked up first because rentals reference properties by id, not by name.
        try (Connection conn = getConnection(); PreparedStatement find = conn.prepareStatement("SELECT id FROM properties WHERE name=?")) {
            find.setString(1, name);
            int propertyId;
            try (ResultSet rs = find.executeQuery()) {
                if (!rs.next()) {
                    return false; // property not found
                }
                propertyId = rs.getInt("id");
            }
            // Delete all rentals for this property first (FK safety)
            try (PreparedStatement deleteRentals = conn.prepareStatement("DELETE FROM rentals WHERE property_id=?");
                 PreparedStatement deleteProperty = conn.prepareStatement("DELETE FROM properties WHERE id=?")) {
                // Rentals are deleted before the property so no rental row is left pointing at a
                // missing id. Under JDBC's default auto-commit each delete commits on its own, so
                // if the property delete fails, the rentals are already gone.
                deleteRentals.setInt(1, propertyId);
                deleteRentals.executeUpdate();
                deleteProperty.setInt(1, propertyId);
                // True only when the property row itself was removed.
                return deleteProperty.executeUpdate() > 0;
            }
        }
    }

    public boolean updatePropertyPrice(String name, double price) throws SQLException {
        // Like the other update methods, returns true when a row with that name was changed and
        // false for an unknown name.
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement("UPDATE properties SET price=? WHERE name=?")) {
            ps.setDouble(1, price);
            ps.setString(2, name);
            return ps.executeUpdate() > 0;
        }
    }

    public boolean updatePropertyDuration(String name, int days) throws SQLException {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement("UPDATE properties SET duration_days=? WHERE name=?")) {
            ps.setInt(1, days);
            ps.setString(2, name);
            return ps.executeUpdate() > 0;
        }
    }

    public boolean updatePropertyType(String name, PropertyType type) throws SQLException {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement("UPDATE properties SET type=? WHERE name=?")) {
            ps.setString(1, type.name());
            ps.setString(2, name);
            return ps.executeUpdate() > 0;
        }
    }

    public boolean updatePropertyAvailability(String name, boolean available, UUID tenant) throws SQLException {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(
                "UPDATE properties SET available=?, tenant_uuid=? WHERE name=?")) {
            // Stored as 1 or 0; mapProperty treats exactly 1 as true.
            ps.setInt(1, available ? 1 : 0);
            // A null tenant writes SQL NULL, which mapProperty reads back as no tenant.
            ps.setString(2, tenant != null ? tenant.toString() : null);
            ps.setString(3, name);
            return ps.executeUpdate() > 0;
        }
    }

    public Property getProperty(String name) throws SQLException {
        try (Connection conn = getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM properties WHERE name=?")) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return mapProperty(rs);
                    }
                }
            }
            // Reached when no row has that name, so callers must handle null.
            return null;
        }
    }

    public List<Property> getAllProperties() throws SQLException {
        List<Property> list = new ArrayList<>();
        // Sorted by name with SQLite's default binary collation, so uppercase names come before
        // lowercase ones.
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT * FROM properties ORDER BY name");
        ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                list.add(mapProperty(rs));
            }
        }
        return list;
    }

    private Property mapProperty(ResultSet rs) throws SQLException {
        String tenantStr = rs.getString("tenant_uuid");
        // NULL or empty text gives a null tenant; any other text that is not a valid UUID makes
        // UUID.fromString throw IllegalArgumentException.
        UUID tenant = (tenantStr != null && !tenantStr.isEmpty()) ? UUID.fromString(tenantStr) : null;
        PropertyType type = PropertyType.fromString(rs.getString("type"));
        // A null from fromString falls back to HOUSE, so a row with an unrecognised type still
        // loads.
        if (type == null) {
            type = PropertyType.HOUSE; // safe fallback
        }

        // The arguments are positional, so they must keep the same order as the Property
        // constructor's parameters.
        return new Property(
                rs.getInt("id"),
                rs.getString("name"),
                type,
                rs.getDouble("price"),
                rs.getInt("duration_days"),
                rs.getInt("available") == 1,
                tenant,
                rs.getString("world"),
                rs.getDouble("x"),
                rs.getDouble("y"),
                rs.getDouble("z"),
                rs.getInt("min_x"),
                rs.getInt("min_y"),
                rs.getInt("min_z"),
                rs.getInt("max_x"),
                rs.getInt("max_y"),
                rs.getInt("max_z"),
                rs.getString("region_world")
        );
    }

    // ══════════════════════════════════════════════════════════════════════════
    // RENTAL CRUD
    // ══════════════════════════════════════════════════════════════════════════

    public int createRental(int propertyId, UUID tenantUuid, String tenantName,
                             long startTime, long expirationTime) throws SQLException {
        // active is left out, so a new rental takes the column default of 1.
        String sql = """
            INSERT INTO rentals (property_id, tenant_uuid, tenant_name, start_time, expiration_time)
            VALUES (?,?,?,?,?)
        """;
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, propertyId);
            // tenantUuid must not be null, since toString is called on it directly.
            ps.setString(2, tenantUuid.toString());
            ps.setString(3, tenantName);
            ps.setLong(4, startTime);
            ps.setLong(5, expirationTime);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                return rs.next() ? rs.getInt(1) : -1;
            }
        }
    }

    public boolean expireRental(int rentalId) throws SQLException {
        // Marks the rental inactive instead of deleting it, which drops it from every
        // active-rental query while keeping the row.
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement("UPDATE rentals SET active=0 WHERE id=?")) {
            ps.setInt(1, rentalId);
            return ps.executeUpdate() > 0;
        }
    }

    public boolean extendRental(int rentalId, long newExpiration) throws SQLException {
        // Replaces the expiration with the absolute value given; it does not add to the old one,
        // so the caller computes the new time.
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement("UPDATE rentals SET expiration_time=? WHERE id=?")) {
            ps.setLong(1, newExpiration);
            ps.setInt(2, rentalId);
            return ps.executeUpdate() > 0;
        }
    }

    public Rental getActiveRentalByProperty(int propertyId) throws SQLException {
        try (Connection conn = getConnection()) {
            // If more than one active rental exists for the property, only the first row the query
            // yields is mapped, and that order is not fixed.
            try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM rentals WHERE property_id=? AND active=1")) {
                ps.setInt(1, propertyId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return mapRental(rs);
                    }
                }
            }
            return null;
        }
    }

    public List<Rental> getActiveRentalsByTenant(UUID tenantUuid) throws SQLException {
        List<Rental> list = new ArrayList<>();
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT * FROM rentals WHERE tenant_uuid=? AND active=1")) {
            // Compared as text in the same toString form that createRental writes.
            ps.setString(1, tenantUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(mapRental(rs));
                }
            }
        }
        return list;
    }

    /**
     * Returns every rental still flagged active, whatever its expiration_time; comparing that time
     * with the present is left to the caller.
     */
    public List<Rental> getAllActiveRentals() throws SQLException {
        List<Rental> list = new ArrayList<>();
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT * FROM rentals WHERE active=1");
        ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                list.add(mapRental(rs));
            }
        }
        return list;
    }

    /**
     * Map a ResultSet row to a Rental.
     */
    private Rental mapRental(ResultSet rs) throws SQLException {
        return new Rental(
                rs.getInt("id"),
                rs.getInt("property_id"),
                UUID.fromString(rs.getString("tenant_uuid")),
                rs.getString("tenant_name"),
                rs.getLong("start_time"),
                rs.getLong("expiration_time"),
                rs.getInt("active") == 1
        );
    }

    // ══════════════════════════════════════════════════════════════════════════
    // TRUSTED MEMBER CRUD
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Add a trusted member to a property.
     * Uses INSERT OR IGNORE so trusting the same player twice is a no-op.
     *
     * @param propertyName property name
     * @param trustedUuid  UUID of the player to trust
     * @param trustedName  cached display name
     */
    public void addTrust(String propertyName, UUID trustedUuid, String trustedName) throws SQLException {
        String sql = """
            INSERT OR IGNORE INTO property_trust (property_name, trusted_uuid, trusted_name)
            VALUES (?, ?, ?)
        """;
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, propertyName);
            ps.setString(2, trustedUuid.toString());
            ps.setString(3, trustedName);
            // An existing (property_name, trusted_uuid) pair is skipped without error, so the
            // cached name is not refreshed.
            ps.executeUpdate();
        }
    }

    /**
     * Remove a trusted member from a property.
     */
    public void removeTrust(String propertyName, UUID trustedUuid) throws SQLException {
        String sql = "DELETE FROM property_trust WHERE property_name=? AND trusted_uuid=?";
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, propertyName);
            ps.setString(2, trustedUuid.toString());
            // Removing a pair that does not exist affects no rows and raises no error.
            ps.executeUpdate();
        }
    }

    /**
     * Remove all trusted members for a property.
     */
    public void removeAllTrustForProperty(String propertyName) throws SQLException {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement("DELETE FROM property_trust WHERE property_name=?")) {
            ps.setString(1, propertyName);
            ps.executeUpdate();
        }
    }

    /**
     * Load all trust records into a map for bulk caching.
     *
     * @return map of lowercase property name → list of trusted UUIDs
     */
    public Map<String, List<UUID>> loadAllTrust() throws SQLException {
        Map<String, List<UUID>> result = new HashMap<>();
        String sql = "SELECT property_name, trusted_uuid FROM property_trust";
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Keys are lowercased so callers can look them up case-insensitively; names that
                // differ only in case, such as "Villa" and "villa", merge into one list under
                // "villa".
                String propName = rs.getString("property_name").toLowerCase();
                UUID uuid = UUID.fromString(rs.getString("trusted_uuid"));
                // computeIfAbsent creates the list the first time a property name appears and
                // appends to it after that.
                result.computeIfAbsent(propName, k -> new ArrayList<>()).add(uuid);
            }
        }
        return result;
    }
}
