/*
 * Interactive query shell that connects once to a single graph server and then loops reading
 * queries from the terminal. Each query is submitted, its whole result is awaited, up to 50 rows
 * are printed under a header, and the total row count and fetch time are reported. The cluster and
 * client are opened before the loop and closed only after input ends.
 */
import com.calvivio.client.Client;
import com.calvivio.client.Cluster;
import com.calvivio.client.util.GraphRecord;
import com.calvivio.client.util.ResultSet;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Console {

    private static final Logger logger = LoggerFactory.getLogger(Console.class);

    public static void main(String[] args) {

        // System.console() returns null when stdin or stdout is redirected, and the tool then
        // exits without connecting.
        java.io.Console console = System.console();

        if (console != null) {
            // -Dconsole.host=host:port points the tool at another server.
            String host = System.getProperty("console.host", "192.168.0.17:8182");
            String userid = "demo_user";
            String password = "<password>";
            long batch = 64;
            Cluster cluster = Cluster.build().addContactPoint(host).create(userid, password);
            Client client;
            try {
                client = cluster.connect(userid, password);
            } catch (Exception e) {
                logger.error("Test failed in login process");
                return;
            }

            client.setBatchSize(batch);

            while (true) {
                String queryMsg = console.readLine("Enter query:");
                if (queryMsg == null) {
                    break;
                }

                long start = System.currentTimeMillis();
                ResultSet result = client.submit(queryMsg);
                long end1 = System.currentTimeMillis();

                // join() blocks until every record has arrived, so end2 - start covers both the
                // submission and the complete fetch.
                List<GraphRecord> results = result.getAll().join();
                long end2 = System.currentTimeMillis();

                // ct counts printed rows, and the header is printed once before the first of them.
                // A 120-row result shows rows 1 to 50 and then "......", while the total line
                // still reports 120.
                int ct = 0;
                for (GraphRecord welrezoRecord : results) {
                    if (ct == 0) {
                        System.out.println(welrezoRecord.headerToString());
                    }
                    ct++;
                    System.out.print(ct + " ");
                    System.out.println(welrezoRecord.valueToString());

                    if (ct == 50) {

                        System.out.println("......");
                        break;
                    }
                }
                System.out.println("Totally receive results : " + results.size());
                System.out.println("Fetch all batch data costs: " + (end2 - start) + " ms");

            }
            // End of input (Ctrl-D) ends the session.
            client.close();
            cluster.close();
        }
    }
}
