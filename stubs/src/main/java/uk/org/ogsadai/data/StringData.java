// Stands in for OGSA-DAI 3.x's StringData: a text value in an activity's input or output. Here it also
// writes and reads the list of values a request or reply carries between the client toolkit and the
// stand-in server (a count, then each value's UTF-8 length and bytes).
package uk.org.ogsadai.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StringData {
    private final String value;

    public StringData(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }

    public static void writeAll(DataOutputStream out, List<String> values) throws IOException {
        out.writeInt(values.size());
        for (String value : values) {
            byte[] bytes = value.getBytes("UTF-8");
            out.writeInt(bytes.length);
            out.write(bytes);
        }
        out.flush();
    }

    public static List<String> readAll(DataInputStream in) throws IOException {
        List<String> values = new ArrayList<String>();
        for (int count = in.readInt(); count > 0; count--) {
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            values.add(new String(bytes, "UTF-8"));
        }
        return values;
    }
}
