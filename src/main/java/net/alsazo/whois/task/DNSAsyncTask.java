/*
 * Resolves a list of DNS record types for one domain on a background thread and stores each type's
 * answers as strings in a shared DNSRecordSet. After each type is handled, the task publishes
 * progress, and the listener receives the same set object, which fills in gradually. When the task
 * finishes, onPostExecute hands over the final set. Lookups go through minidns's DNSSEC resolver
 * one type at a time, in the order of nsTypes. Cancellation stops the loop before the next type,
 * and both callbacks stay silent once the task is cancelled.
 */
package net.alsazo.whois.task;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.minidns.hla.DnssecResolverApi;
import org.minidns.hla.ResolverResult;
import org.minidns.record.A;
import org.minidns.record.AAAA;
import org.minidns.record.CNAME;
import org.minidns.record.Data;
import org.minidns.record.MX;
import org.minidns.record.NS;
import org.minidns.record.Record;
import org.minidns.record.SOA;
import org.minidns.record.TXT;

public class DNSAsyncTask extends AsyncTask<String, String, String> {

    private DNSAsyncTaskListener mListener;
    private DNSRecordSet mRecordSet;

    /**
     * Record classes to query; each is mapped to a Record.TYPE, so only types that
     * DNSRecordSet.set handles end up stored.
     */
    private Class[] nsTypes;

    public DNSAsyncTask(@Nullable DNSAsyncTaskListener listener, @Nullable Class[] nsTypes) {
        if (listener != null) {
            mListener = listener;
        }

        mRecordSet = new DNSRecordSet();

        if (nsTypes != null) {
            this.nsTypes = nsTypes;
        }
        else {
            // Default order: SOA, A, AAAA, CNAME, NS, MX, TXT, which is also the order in which
            // progress callbacks report them.
            this.nsTypes = new Class[] {SOA.class, A.class, AAAA.class, CNAME.class, NS.class, MX.class, TXT.class};
        }
    }

    @Override
    protected String doInBackground(final String... params) {
        // The domain must be the first argument; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String domainName = params[0];

        for (Class record : nsTypes) {
            if (!isCancelled()) {

                Record.TYPE recordType = Record.TYPE.getType(record);

                ResolverResult<Data> nsResult;
                try {
                    nsResult = DnssecResolverApi.INSTANCE.resolve(domainName, record);
                } catch (Exception e) {
                    // A resolver exception skips this type without storing or publishing anything,
                    // so its field stays null, unlike the empty list stored for an unsuccessful
                    // answer.
                    continue;
                }

                if (!nsResult.wasSuccessful()) {
                    // An unsuccessful response stores an empty list, which lets the listener tell
                    // an answered-but-failed type from one never reached.
                    mRecordSet.set(recordType, new ArrayList<String>());
                    // Triggers onProgressUpdate on the UI thread; no values are passed because the
                    // listener reads the shared mRecordSet instead.
                    publishProgress();
                    continue;
                }

                Set<Data> answers = nsResult.getAnswers();

                List<String> recordList = new ArrayList<>();

                // Address records become host-address strings, CNAME becomes its target name and
                // TXT its text; SOA, MX, NS and anything else use the record's toString.
                for (Data d : answers) {
                    switch (recordType) {
                        case SOA:
                            recordList.add(d.toString());
                            break;
                        case A:
                            recordList.add(((A) d).getInetAddress().getHostAddress());
                            break;
                        case AAAA:
                            recordList.add(((AAAA) d).getInetAddress().getHostAddress());
                            break;
                        case CNAME:
                            recordList.add(((CNAME) d).getTarget().toString());
                            break;
                        case TXT:
                            recordList.add(((TXT) d).getText());
                            break;
                        case MX:
                        case NS:
                        default:
                            recordList.add(d.toString());
                    }
                }

                mRecordSet.set(recordType, recordList);
                publishProgress();
            }
            else {
                // Cancelled before this type, so the remaining types are skipped and their fields
                // stay as they were.
                return null;
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // mListener is null when the constructor received no listener, so the null check is
        // required.
        if (!isCancelled() && mListener != null) {
            mListener.onDNSLookupProgress(mRecordSet);
        }
    }

    @Override
    public void onPostExecute(String result) {
        // AsyncTask normally routes cancelled tasks to onCancelled, and the isCancelled check
        // keeps a completion callback from firing after cancellation either way.
        if (!isCancelled() && mListener != null) {
            mListener.onDNSLookupComplete(mRecordSet);
        }
    }

    public interface DNSAsyncTaskListener {
        public void onDNSLookupProgress(DNSRecordSet recordSet);

        public void onDNSLookupComplete(DNSRecordSet recordSet);
    }

    /**
     * Holds the string answers per record type. A field stays null until its type is stored, and
     * it may be replaced later in the task.
     */
    public static class DNSRecordSet {

        public List<String> soa;
        public List<String> a;
        public List<String> aaaa;
        public List<String> cname;
        public List<String> mx;
        public List<String> ns;

        public List<String> txt;

        /**
         * Replaces the list for the given type with the caller's list object; types other than the
         * seven listed are ignored.
         */
        public void set(Record.TYPE type, List<String> recordString) {
            switch(type) {
                case SOA:
                    this.soa = recordString;
                    break;
                case A:
                    this.a = recordString;
                    break;
                case AAAA:
                    this.aaaa = recordString;
                    break;
                case CNAME:
                    this.cname = recordString;
                    break;
                case TXT:
                    this.txt = recordString;
                    break;
                case MX:
                    this.mx = recordString;
                    break;
                case NS:
                    this.ns = recordString;
                    break;
                default:
                    break;
            }
        }

        @Override
        public String toString() {
            return "DNSRecordSet{\n" +
                    "  soa=" + soa +
                    ",\n  a=" + a +
                    ",\n  aaaa=" + aaaa +
                    ",\n  ns=" + ns +
                    ",\n  mx=" + mx +
                    ",\n  txt=" + txt +
                    "\n}";
        }
    }
}
