-- The table CaTIES_JdbcDriverBridge.main inserts into.
CREATE TABLE IF NOT EXISTS example (
  id INT,
  cur_timestamp TIMESTAMP NULL,
  data VARCHAR(255)
);
