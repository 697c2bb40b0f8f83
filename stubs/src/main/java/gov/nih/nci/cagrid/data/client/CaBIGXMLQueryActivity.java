// Stand-in for caGrid's caBIG XML query activity of a data service (a host that can't be had here): the object
// query runs as SQL over the grid data service's JDBC connection. A class is the table of its name in lower case
// with underscores (PathologyReport: pathology_report), a property the column so named; the Target's path class
// is joined through the target's <path>_id column. Its output lists each object found with its columns.
package gov.nih.nci.cagrid.data.client;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import uk.org.ogsadai.client.toolkit.GDSActivity;

public class CaBIGXMLQueryActivity extends GDSActivity {
    private final String query;

    public CaBIGXMLQueryActivity(String query) {
        this.query = query;
    }

    public void perform(Connection connection) throws SQLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(query))).getDocumentElement();
            Element target = (Element) root.getElementsByTagName("Target").item(0);
            String targetClass = target.getAttribute("name");
            String sql = "select t.* from " + table(targetClass) + " t";
            if (target.getAttribute("path").length() > 0) {
                String path = table(target.getAttribute("path"));
                sql += " join " + path + " o on t." + path + "_id = o.id";
            }
            List<String> values = new ArrayList<String>();
            NodeList properties = target.getElementsByTagName("Property");
            for (int i = 0; i < properties.getLength(); i++) {
                Element property = (Element) properties.item(i);
                // Any predicate other than equal throws in this stub, whereas caGrid's object
                // queries also offer others, such as like and less-than.
                if (!property.getAttribute("predicate").equals("equal")) {
                    throw new SQLException("Predicate " + property.getAttribute("predicate") + " is not served");
                }
                String owner = ((Element) property.getParentNode()).getAttribute("name").equals(targetClass) ? "t." : "o.";
                sql += (i == 0 ? " where " : " and ") + owner + table(property.getAttribute("name")) + " = ?";
                values.add(property.getAttribute("value"));
            }

            Document results = factory.newDocumentBuilder().newDocument();
            Element list = results.createElement("caBIGXMLQueryResult");
            list.setAttribute("name", root.getAttribute("name"));
            results.appendChild(list);
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; i < values.size(); i++) {
                statement.setString(i + 1, values.get(i));
            }
            ResultSet rows = statement.executeQuery();
            while (rows.next()) {
                Element object = results.createElement(targetClass);
                for (int c = 1; c <= rows.getMetaData().getColumnCount(); c++) {
                    if (rows.getString(c) != null) {
                        object.setAttribute(rows.getMetaData().getColumnLabel(c), rows.getString(c));
                    }
                }
                list.appendChild(object);
            }
            statement.close();
            StringWriter text = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(results), new StreamResult(text));
            output.data = text.toString();
        } catch (SQLException x) {
            throw x;
        } catch (Exception x) {
            throw new SQLException("Cannot run the caBIG XML query: " + x, x);
        }
    }

    /** PathologyReport (or a.b.PathologyReport) becomes pathology_report; accessionNumber accession_number. */
    private static String table(String name) {
        String simple = name.substring(name.lastIndexOf('.') + 1);
        return simple.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }
}
