/*
 * Command-line runner for graph queries that parses required address, credential, graph and query
 * options plus optional load options, then builds one Cluster over the comma-separated addresses.
 * Without -vu it connects a single client, runs the query once and prints a sample of rows. With
 * -vu it starts that many pool threads, and each repeats a fresh login-and-query cycle against a
 * random contact point. The workers share a CountDownLatch and an AtomicInteger with main, which
 * waits on the latch, shuts the pool down and then closes the cluster.
 */
import com.calvivio.client.Client;
import com.calvivio.client.Cluster;
import com.calvivio.client.HAClient;
import com.calvivio.client.util.ClientSettings;
import com.calvivio.client.util.GraphRecord;
import com.calvivio.client.util.ResultSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import net.sourceforge.argparse4j.inf.Namespace;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class RunQuery {

    public static void main(String[] args) throws ArgumentParserException {
        System.out.println("++++++++ calvivio-client-tool started +++++++++");
        // The second argument true adds the standard -h/--help option.
        ArgumentParser argumentParser = ArgumentParsers.newArgumentParser("graph client tool", true);

        argumentParser.addArgument("-a", "--addresses").dest("addresses")
                .required(true).help("server addresses");
        argumentParser.addArgument("-u", "--username").dest("username")
                .required(true).help("server username");
        argumentParser.addArgument("-p", "--password").dest("password")
                .required(true).help("server password");
        argumentParser.addArgument("-g", "--graphName").dest("graphName")
                .required(true).help("server graph name");

        argumentParser.addArgument("-q", "--query").dest("query")
                .required(true).help("server graph query");

        argumentParser.addArgument("-vu", "--vus").dest("vus")
                .required(false).help("server graph vus");
        argumentParser.addArgument("-t", "--time").dest("duration")
                .required(false).help("server graph time");
        argumentParser.addArgument("-ipDirect", "--ipDirect").dest("ipDirect")
                .required(false).help("server graph ipDirect");
        argumentParser.addArgument("-vuSleepMs", "--vuSleepMs").dest("vuSleepMs")
                .required(false).help("server graph vuSleepMs");

        argumentParser.addArgument("-retrySleepMs", "--retrySleepMs").dest("retrySleepMs")
                .required(false).help("server graph retrySleepMs");

        argumentParser.addArgument("-params", "--params").dest("params")
                .required(false).help("test case params");

        // A missing required option makes parseArgs throw ArgumentParserException, which main
        // declares and does not catch.
        Namespace res = argumentParser.parseArgs(args);

        String addresses = res.getString("addresses");
        List<String> addressList = convertParams(addresses);
        String username = res.getString("username");
        String password = res.getString("password");
        String graphName = res.getString("graphName");
        String queryMsg = res.getString("query");
        String vusStr = res.getString("vus");
        String durationStr = res.getString("duration");
        String paramStr = res.getString("params");

        String ipDirect = res.getString("ipDirect");
        String vuSleepMs = res.getString("vuSleepMs");
        String retrySleepMs = res.getString("retrySleepMs");


        List<String> params = convertParams(paramStr);

        // Absent or non-numeric options become null here, and null selects the defaults below; for
        // example -vu abc behaves as if -vu were omitted.
        Integer vus = convertStringToInteger(vusStr);
        Integer duration = convertStringToInteger(durationStr);
        Integer vuSleepInt = convertStringToInteger(vuSleepMs);
        Integer retrySleepInt = convertStringToInteger(retrySleepMs);
        // A missing -ipDirect gives false, and any value other than "true" in some letter case
        // also gives false.
        Boolean ipDirectBool = convertStringToBoolean(ipDirect);

        Client client;
        ResultSet result;
        long batch = 1000;

        // The retry sleep changes only when -retrySleepMs is given, but the retry maximum is
        // always set to 1000 on the shared settings instance, which every client in the process
        // reads.
        if(Objects.nonNull(retrySleepInt)) {
            ClientSettings.getInstance().setRetryIntervalSleepMs(retrySleepInt);
        }

        ClientSettings.getInstance().setRetryMaxTimes(1000);
        Cluster.Builder clusterBuilder = Cluster.build();
        for(String node: addressList){
            clusterBuilder.addContactPoint(node);
        }

        Cluster cluster;
        if (BooleanUtils.isTrue(ipDirectBool)) {
            cluster = clusterBuilder.createUsingProvidedAddress(username, password);
        }else{
            cluster = clusterBuilder.create(username, password);
        }

        // With no -vu, the query is run once on a connected client and a sample of the result is
        // printed.
        if(Objects.isNull(vus)){
            try {
                client = cluster.connect(username, password, graphName);
            } catch (Exception e) {
                System.out.println("Test failed in login process:" + e);
                return;
            }

            client.setBatchSize(batch);

            result = client.submit(queryMsg);

            List<GraphRecord> results = result.all();

            handleResult(queryMsg, results);
            System.out.println("Totally receive results : " + results.size());
            client.close();
        }else{

            // Each worker runs up to 100000 iterations, and the latch starts at 100000 × vus. With
            // -vu 4 it counts down from 400000 and reaches zero only after every iteration of
            // every worker, because countDown sits in a finally block and so failed iterations
            // count too.
            int executionCount = 100000;
            CountDownLatch latch = new CountDownLatch(executionCount * vus);
            // The pool has one thread per virtual user, so all workers run at once.
            ExecutorService executorService = Executors.newFixedThreadPool(vus);
            AtomicInteger counter = new AtomicInteger(0);

            for (int i = 0; i < vus; i++) {
                executorService.execute(() -> {
                    extractVu(username, password, graphName, queryMsg, vuSleepInt, batch, cluster, executionCount, latch, counter);

                });
            }

            try {
                // The wait ends at whichever comes first, the time limit or all iterations done;
                // without -t only the iterations end it. The return value is ignored, so a timeout
                // still proceeds to shutdown.
                latch.await(Objects.isNull(duration) ? Long.MAX_VALUE : duration, TimeUnit.SECONDS);
                // shutdownNow interrupts the workers, whose loop checks the interrupt flag before
                // each iteration; main then waits at most 3 seconds before closing the cluster.
                executorService.shutdownNow();
                executorService.awaitTermination(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                executorService.shutdownNow();
                // Restores the interrupt status that was cleared when InterruptedException was
                // thrown.
                Thread.currentThread().interrupt();
            }
        }
        cluster.close();

    }

    /**
     * Runs one virtual user. Each iteration opens a new HAClient on a randomly chosen contact
     * point, logs in to the graph, runs the query, reads all rows and increments the shared
     * success counter, then sleeps for -vuSleepMs or the configured default. An exception is
     * printed and the loop continues, and in every iteration the client is closed and the latch
     * counted down.
     */
    private static void extractVu(String username, String password, String graphName, String queryMsg, Integer vuSleepInt, long batch, Cluster cluster, int executionCount, CountDownLatch latch, AtomicInteger counter) {
        for (int j = 0; j < executionCount && !Thread.currentThread().isInterrupted(); j++) {
            HAClient client = null;
            try {
                String address = cluster.getContactPoints().get(new Random().nextInt(cluster.getContactPoints().size()));
                client = new HAClient(address);
                client.login(username, password, graphName);
                ResultSet result = client.query(queryMsg);
                result.all();
                counter.incrementAndGet();

                try {
                    if(Objects.nonNull(vuSleepInt)) {
                        Thread.sleep(vuSleepInt);
                    }else {
                        Thread.sleep(ClientSettings.getInstance().getVuIntervalSleepMs());
                    }
                } catch (InterruptedException e) {
                    // Setting the flag again ends the loop at its next condition check, after the
                    // finally block has run.
                    Thread.currentThread().interrupt();
                }
            } catch (Exception e) {
                System.out.println("Test failed in process: {}" + e);
            } finally {
                if (client != null) {
                    client.close();
                }
                latch.countDown();
            }
        }
    }

    /**
     * Prints the first record's header and then records up to the fifth; for example, 12 rows show
     * 5 rows followed by "......". Queries starting with exactly "explain" or "EXPLAIN" print
     * every row, and an empty list prints a notice instead.
     */
    private static void handleResult(String queryMsg, List<GraphRecord> results) {
        if(!results.isEmpty()) {
            GraphRecord first_res = results.get(0);
            System.out.println(first_res.headerToString());
            int ct = 0;
            for (GraphRecord welrezoRecord : results) {
                ct++;
                System.out.println(welrezoRecord.toString());
                if (ct == 5 && !(queryMsg.startsWith("explain") || queryMsg.startsWith("EXPLAIN"))) {
                    System.out.println("......");
                    break;
                }
            }
        }else{
            System.out.println("Get no result.");
        }
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b"; null, empty or blank input
     * gives an empty list.
     */
    private static List<String> convertParams(String params) {
        if (StringUtils.isNoneBlank(params)) {
            return Arrays.asList(params.split(","));
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns null instead of throwing for null, empty or non-numeric text: "12" gives 12, while
     * "1.5" gives null.
     */
    public static Integer convertStringToInteger(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return null;
        }
    }

    private static Boolean convertStringToBoolean(String ipMode) {
        if (StringUtils.isNoneBlank(ipMode)) {
            return Boolean.valueOf(ipMode);
        }
        return false;
    }
}
