-- Settings table read by ExtendedPreferencesJdbc: rows of type 'V' define the [variables] that
-- the values of the 'P' rows (the parameters) may use.
CREATE TABLE settings (
    settings_id VARCHAR(255) NOT NULL,
    type CHAR(1) NOT NULL,
    value VARCHAR(4000),
    PRIMARY KEY (settings_id, type)
);
