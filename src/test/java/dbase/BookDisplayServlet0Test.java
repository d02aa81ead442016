/*
 * Integration test that starts the web application in an embedded Jetty server and opens its own
 * JDBC connection to the same MySQL database, so it can change the data the servlet reads. The
 * server and connection are static and are set up once per class, before any test runs. Each test
 * changes the database, fetches /books over HTTP and checks the returned HTML. It then puts the
 * database back in a finally block.
 */
package dbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
* Runs the web application in an embedded Jetty, as web.xml registers it, against web_db.
*/
public class BookDisplayServlet0Test {

    private static Server server;
    private static Connection connection;

    @BeforeClass
    public static void start() throws Exception {
        connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/web_db", "webuser", "PASSWORD_PLACEHOLDER");
        // Port 0 lets the OS pick a free port; getBooks reads the real port back from the first
        // connector.
        server = new Server(0);
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        connection.close();
    }

    private static String getBooks() throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        try (InputStream in = new URL("http://localhost:" + port + "/books").openStream();
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // response body as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void listsEveryBookUnderTheColumnNames() throws Exception {
        PreparedStatement insert = connection.prepareStatement("INSERT INTO books (isbn, title, author) VALUES (?, ?, ?)");
        String[][] books = {{"test-0001", "First Title", "First Author"}, {"test-0002", "Second Title", "Second Author"}};
        try {
            for (String[] book : books) {
                // JDBC parameters are 1-based, so book[0..2] fill the isbn, title and author
                // placeholders.
                for (int i = 0; i < book.length; i++)
                    insert.setString(i + 1, book[i]);
                insert.executeUpdate();
            }
            String page = getBooks();
            // Passing the page as the message shows the whole body when the check fails.
            assertTrue(page, page.contains("<tr>\n<th>isbn</th>\n<th>title</th>\n<th>author</th>\n</tr>"));
            for (String[] book : books)
                assertTrue(page, page.contains("<tr>\n<td>" + String.join("</td>\n<td>", book) + "</td>\n</tr>"));
            // Requests served at once each get the whole table.
            ExecutorService pool = Executors.newFixedThreadPool(8);
            // invokeAll waits for all 32 requests, which run on 8 threads, and each body must
            // equal the first page exactly.
            for (Future<String> other : pool.invokeAll(Collections.nCopies(32, (Callable<String>) BookDisplayServlet0Test::getBooks)))
                assertEquals(page, other.get());
            pool.shutdown();
        }
        finally {
            // The shared "test-" prefix removes both seeded rows even when an assertion above
            // fails.
            PreparedStatement delete = connection.prepareStatement("DELETE FROM books WHERE isbn LIKE ?");
            delete.setString(1, "test-%");
            delete.executeUpdate();
        }
    }

    @Test
    public void answersTheErrorPageWhenTheQueryFails() throws Exception {
        Statement statement = connection.createStatement();
        // Renaming the table makes the servlet's query fail; the finally block restores the name
        // for other tests.
        statement.execute("RENAME TABLE books TO books_away");
        try {
            String page = getBooks();
            assertTrue(page, page.contains("<h1>SQL Error</h1>"));
        }
        finally {
            statement.execute("RENAME TABLE books_away TO books");
        }
    }
}
