package net.alsazo.whois;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.minidns.DnsClient;
import org.minidns.dnssec.DnssecClient;
import org.minidns.dnsserverlookup.AbstractDnsServerLookupMechanism;
import org.minidns.dnsserverlookup.DnsServerLookupMechanism;
import org.minidns.hla.DnssecResolverApi;
import org.minidns.iterative.ReliableDnsClient;

/**
 * Starts the servers the app talks to, once per test run: unbound with the test zone on
 * 127.0.0.53 and the WHOIS stand-in of stubs/whois; points minidns at unbound only.
 */
public final class LoopbackServers {

    private static final String DNS_SERVER = "127.0.0.53";

    private static final DnsServerLookupMechanism LOOPBACK_DNS = new AbstractDnsServerLookupMechanism("loopback", 1) {
        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public List<String> getDnsServerAddresses() {
            return Collections.singletonList(DNS_SERVER);
        }
    };

    public static void start() throws Exception {
        DnsClient.removeDNSServerLookupMechanism(LOOPBACK_DNS);
        DnsClient.addDnsServerLookupMechanism(LOOPBACK_DNS);
        DnssecClient dnssecClient = DnssecResolverApi.INSTANCE.getDnssecClient();
        dnssecClient.setUseHardcodedDnsServers(false);
        dnssecClient.setMode(ReliableDnsClient.Mode.recursiveOnly);

        // System properties outlive Robolectric's class loaders, so the servers start only once.
        if (System.getProperty("loopback.servers") == null) {
            System.setProperty("loopback.servers", "started");
            launch("start of service", "unbound", "-d", "-c", "src/test/resources/unbound.conf");
            launch("ready", new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/whois/WhoisStandIn.java", "stubs/whois/hosts", "stubs/whois/records.txt");
        }
    }

    private static void launch(String readyLine, String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = output.readLine(); !line.contains(readyLine); line = output.readLine()) {
            System.out.println(line);
        }
        new Thread(() -> output.lines().forEach(System.out::println)).start();
    }

    /**
     * Types the query into the lookup screen and presses its search button.
     */
    public static void search(Activity activity, String query) {
        ((EditText) activity.findViewById(R.id.inputWhoisLookup)).setText(query);
        activity.findViewById(R.id.btnDoLookup).performClick();
    }

    /**
     * Picks the drawer item with the given id, as a tap on it does.
     */
    public static void openDrawerItem(Activity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text of the snackbar on screen, or null when none shows.
     */
    public static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the app");
            }
            Thread.sleep(50);
        }
    }
}
