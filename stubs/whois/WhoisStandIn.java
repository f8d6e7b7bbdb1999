/*
 * WHOIS stand-in (the real WHOIS servers can't be reached here): serves every WHOIS host that
 * the app names, each on its own loopback address from the hosts file, on port 43. Each host
 * answers a query from its own records in the records file, found by the object the query names,
 * and gives its own no-match reply otherwise.
 *
 * Run from the project folder (as root, for port 43):
 *   java stubs/whois/WhoisStandIn.java stubs/whois/hosts stubs/whois/records.txt
 * It prints "ready" once every host listens.
 *
 * Records file: "@@ host NAME" starts a host, "@@ record KEY..." one of its records, under the
 * object names it answers to ('*' matches any text), and "@@ no-match" its reply to anything
 * else, where "{q}" stands for the object asked. Text runs up to the next "@@" line.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class WhoisStandIn {

    /** The query syntax the app adds for some servers, around the object it names. */
    private static final Pattern QUERY_PREFIX =
            Pattern.compile("^(domain |n \\+ |a |-c \\S+ |--charset=\\S+ --show-handles )");

    static class Record {
        final String[] keys;
        final StringBuilder text = new StringBuilder();

        Record(String[] keys) {
            this.keys = keys;
        }
    }

    static class Host {
        final List<Record> records = new ArrayList<>();
        final Record noMatch = new Record(new String[0]);

        String answer(String query) {
            String object = QUERY_PREFIX.matcher(query.trim().toLowerCase()).replaceFirst("");
            object = object.replaceFirst("/e$", "").trim();
            for (Record record : records) {
                for (String key : record.keys) {
                    if (object.matches(("\\Q" + key + "\\E").replace("*", "\\E.*\\Q"))) {
                        return record.text.toString();
                    }
                }
            }
            return noMatch.text.toString().replace("{q}", object);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, Host> hosts = new HashMap<>();
        Host host = null;
        Record record = null;
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            if (line.startsWith("@@ ")) {
                String[] words = line.substring(3).trim().split("\\s+");
                if (words[0].equals("host")) {
                    host = new Host();
                    hosts.put(words[1], host);
                    record = null;
                } else if (words[0].equals("record")) {
                    record = new Record(Arrays.copyOfRange(words, 1, words.length));
                    host.records.add(record);
                } else {
                    record = host.noMatch;
                }
            } else if (record != null) {
                record.text.append(line).append("\r\n");
            }
        }

        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+");
            if (words.length > 1 && hosts.containsKey(words[1])) {
                serve(InetAddress.getByName(words[0]), hosts.get(words[1]));
            }
        }
        System.out.println("ready");
    }

    private static void serve(InetAddress address, Host host) throws IOException {
        ServerSocket server = new ServerSocket(43, 50, address);
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String query = in.readLine();
                    OutputStream out = socket.getOutputStream();
                    out.write(host.answer(query == null ? "" : query).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    System.err.println(e);
                }
            }
        });
        thread.start();
    }
}
