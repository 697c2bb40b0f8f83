#!/usr/bin/env bash
# Starts MariaDB on 127.0.0.1:3306 as the program expects it (MySQL SQL, com.mysql.jdbc.Driver),
# and creates the user the tests and the examples connect as: caties / caties, with all privileges.
set -euo pipefail
if ! mysqladmin --protocol=socket -uroot status >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mysql_install_db --user=mysql >/dev/null
  (mysqld_safe --user=mysql --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mysqladmin --protocol=socket -uroot status >/dev/null 2>&1 && break; sleep 1; done
fi
mysql --protocol=socket -uroot <<'SQL'
CREATE USER IF NOT EXISTS 'caties'@'localhost' IDENTIFIED BY 'caties';
CREATE USER IF NOT EXISTS 'caties'@'127.0.0.1' IDENTIFIED BY 'caties';
GRANT ALL PRIVILEGES ON *.* TO 'caties'@'localhost' WITH GRANT OPTION;
GRANT ALL PRIVILEGES ON *.* TO 'caties'@'127.0.0.1' WITH GRANT OPTION;
FLUSH PRIVILEGES;
SQL
