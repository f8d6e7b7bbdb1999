/*
 * Looks up WHOIS details for one IP address in the background and attaches a reverse-DNS hostname
 * before handing the result to a listener. doInBackground asks WhoisClient for the IP data, then
 * calls lookupHostname, which runs a PTR query through minidns. Any exception along the way
 * produces a null result, and the listener is called with that result only if the task was not
 * cancelled and a listener was given.
 */
package net.alsazo.whois.task;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Set;

import net.alsazo.whois.client.WhoisClient;
import net.alsazo.whois.model.IPAddress;

import org.minidns.hla.DnssecResolverApi;
import org.minidns.hla.ResolverResult;
import org.minidns.record.PTR;

public class IPLookupAsyncTask extends AsyncTask<String, String, IPAddress> {

    private IPLookupAsyncTaskListener mListener;

    @Override
    protected IPAddress doInBackground(final String... params) {
        String ip = params[0];

        // A null argument skips all network work and reports null to the listener.
        if (ip == null) {
            return null;
        }

        IPAddress ipAddress;
        WhoisClient whoisClient = new WhoisClient();

        try {
            ipAddress = whoisClient.getIpInfo(ip);
            // Any failure in the WHOIS call or in setting the hostname is caught below and turns
            // the whole result into null.
            ipAddress.setHostname(lookupHostname(ip));
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return ipAddress;
    }

    @Override
    protected void onPostExecute(IPAddress result) {
        if (!isCancelled() && mListener != null) {
            mListener.onIPLookupCompleteHandler(result);
        }
    }

    /**
     * Returns null when the PTR query throws or is unsuccessful, an empty string when it succeeds
     * with no answers, and otherwise the toString of the first record the answer set's iterator
     * yields.
     */
    private String lookupHostname(String ip) {
        ResolverResult<PTR> result;
        try {
            result = DnssecResolverApi.INSTANCE.reverseLookup(ip);
        }
        catch (Exception e) {
            Log.e("~~~~~~~~~~~~~~~~~~~~~~~", String.valueOf(e.getMessage()));
            return null;
        }
        if (!result.wasSuccessful()) {
            return null;
        }

        String hostname = "";
        Set<PTR> ptrSet = result.getAnswers();

        Log.e("~~~~~~~~~~~~~~~~~~~~~~~", ptrSet.toString());

        if (ptrSet.size() > 0) {
            PTR record = ptrSet.iterator().next();
            Log.e("~~~~~~~~~~~~~~~~~~~~~~~", record.toString());
            hostname = record.toString();
        }

        return hostname;
    }

    /**
     * A null listener leaves mListener null, which onPostExecute checks before calling it.
     */
    public IPLookupAsyncTask(IPLookupAsyncTaskListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    public interface IPLookupAsyncTaskListener {
        public void onIPLookupCompleteHandler(IPAddress ipAddress);
    }
}
