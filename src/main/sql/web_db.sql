CREATE DATABASE IF NOT EXISTS web_db;
CREATE USER IF NOT EXISTS 'webuser'@'localhost' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
GRANT ALL ON web_db.* TO 'webuser'@'localhost';
-- Under skip-name-resolve a TCP connection to localhost:3306 comes from 127.0.0.1, not localhost.
CREATE USER IF NOT EXISTS 'webuser'@'127.0.0.1' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
GRANT ALL ON web_db.* TO 'webuser'@'127.0.0.1';

CREATE TABLE IF NOT EXISTS web_db.books (
    isbn VARCHAR(20) NOT NULL PRIMARY KEY,
    title VARCHAR(255) NOT NULL,
    author VARCHAR(255) NOT NULL
);
