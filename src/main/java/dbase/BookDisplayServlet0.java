/*
 * Renders every row of one database table as an HTML table for GET requests. init opens one
 * connection and prepares a single query that all requests share, doGet runs that query and writes
 * a header row from the result metadata followed by one row per record, and destroy closes both.
 * The statement and connection are set only in init.
 */
package dbase;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
* Simply allows the contents of the book table to be viewed.
*/
public class BookDisplayServlet0 extends HttpServlet{
    
    private Connection connection;
    private PreparedStatement getBooks;
    
    public void init() throws ServletException{
        try{
            // Loads the MySQL driver class so DriverManager can resolve the jdbc:mysql URL below.
            Class.forName("com.mysql.jdbc.Driver");
            connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/web_db", "webuser", "PASSWORD_PLACEHOLDER");
            getBooks = connection.prepareStatement("SELECT * FROM books");
        }
        catch (Exception e){
            e.printStackTrace();
            // UnavailableException tells the container this servlet cannot serve requests.
            throw new UnavailableException(e.getMessage()); 
        }
    }
    
    /**
     * Synchronized because every request thread shares the one PreparedStatement and its
     * connection.
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        response.setContentType("text/html");
	PrintWriter writer = response.getWriter();

        try {            
           ResultSet results = getBooks.executeQuery();
           ResultSetMetaData metaData = results.getMetaData();
           int numberOfColumns = metaData.getColumnCount();
           
           writer.println("<html>\n<head><title>Displaying the books database table</title></head>\n<body>\n"
                + "<h1>Displaying the books database table</h1>\n<table border=\"1\">");
           
           writer.println("<tr>");
           // JDBC columns are numbered from 1, so a three-column table yields indexes 1, 2 and 3.
           for(int i = 1; i<= numberOfColumns; i++)
                writer.println("<th>" + metaData.getColumnName(i) + "</th>");
                 
           writer.println("</tr>");
                    
            while (results.next()) {
                writer.println("<tr>");
                
                for (int i = 1; i <= numberOfColumns; i++)
                   writer.println("<td>" + results.getString(i) + "</td>");
                
                writer.println("</tr>");
            }
            writer.println("</table>\n</html>");
            
            writer.close();
        }
        catch (SQLException e) {
            e.printStackTrace();

            writer.println("<html>\n<head><title>SQL Error</title></head>\n<body>\n<h1>SQL Error</h1>\n"
                + "<p>A database error occurred</p></body></html>");
            writer.close();
        }
    }    
    
    public void destroy(){
	try{
            // The statement is closed before the connection that created it.
            getBooks.close();
            connection.close();
        }
        catch (SQLException e){
            e.printStackTrace();
        }            
    }


}
