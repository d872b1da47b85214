/*
 * Connects in the background to a stream URL and asks for ICY metadata. It takes the metadata
 * interval from the parsed icy-metaint header, or else from raw header text read off the body,
 * skips that many audio bytes, reads one metadata block and takes StreamTitle from it.
 * onPostExecute then passes that title and the icy-name header to the MetadataListener, unless the
 * task was cancelled or the listener cleared. Bad URLs, I/O errors and non-numeric intervals give
 * a result with empty strings instead of an exception.
 */
package com.mivorio.dev315366.app301216;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IcyMetadataTask extends AsyncTask<String, String, MetadataResult>
{
    private long startTime= 0;
    private long connectTime= 0;
    /**
     * Set when fetching ends with nothing more to read: a playlist content type, a stalled header
     * scan or no interval found.
     */
    private boolean finished= false;
    private String url= null;
    private MetadataListener listener= null;
    /**
     * Milliseconds the raw header scan may run before it gives up; the clock is checked only once
     * per 32768 characters read.
     */
    private long stallTimeoutMs;

    public IcyMetadataTask(final MetadataListener listener, final long stallTimeoutMs)
    {
        this.listener= listener;
        this.stallTimeoutMs= stallTimeoutMs;
    }

    private MetadataResult fetchMetadata(final String... urls)
    {
        final MetadataResult result= new MetadataResult();
        InputStream inputStream= null;
        // Matches an icy-metaint line within raw header text; group 2 captures its value.
        final Pattern pattern= Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
        try
        {
            int metaInterval= -1;
            url= urls[0];
            startTime= System.currentTimeMillis();
            final URLConnection urlConnection= new URL(url).openConnection();
            // Icy-MetaData: 1 asks the server to insert metadata blocks into the audio body.
            urlConnection.setRequestProperty("Icy-MetaData", "1");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Accept", "*/*");

            urlConnection.connect();
            final Map<String, List<String>> headers= urlConnection.getHeaderFields();
            inputStream= new BufferedInputStream(urlConnection.getInputStream());

            if (headers.containsKey("icy-name"))
            {
                result.streamName= headers.get("icy-name").get(0);
            }

            // Without a parsed icy-metaint header, responses whose content type is one of the
            // playlist types are dropped with an empty result.
            if (!headers.containsKey("icy-metaint"))
            {
                int total= StreamPlaylist.contentTypes.size() + AudioPlaylist.contentTypes.size()
                        + Playlist.contentTypes.size() + MediaPlaylist.contentTypes.size();
                final List blacklist= new ArrayList<>(total);
                blacklist.addAll(StreamPlaylist.contentTypes);
                blacklist.addAll(AudioPlaylist.contentTypes);
                blacklist.addAll(Playlist.contentTypes);
                blacklist.addAll(MediaPlaylist.contentTypes);
                if (ConnectionUtils.hasContentType(urlConnection, blacklist))
                {
                    finished= true;
                    return result;
                }

                // Read the raw response headers when icy-metaint is not among the parsed header fields.
                CharRingBuffer sb= new CharRingBuffer(4096);
                int testChar;
                int loops= 0;
                int maxLoops= 32768;
                long loopStart= System.currentTimeMillis();
                // Collects characters until a blank line (CRLF CRLF) closes the header block, then
                // searches them for icy-metaint.
                while ((testChar= inputStream.read()) != -1)
                {
                    sb.append((char) testChar);
                    if (sb.endsWith("\r\n\r\n"))
                    {
                        break;
                    }
                    if (isCancelled())
                    {
                        return result;
                    }

                    // loopStart is never reset, so the timeout covers the whole scan; a negative
                    // elapsed time, from a clock moving backwards, also ends it.
                    if (loops++ > maxLoops)
                    {
                        loops= 0;
                        long elapsedMs= System.currentTimeMillis() - loopStart;
                        if (elapsedMs < 0 || elapsedMs >= stallTimeoutMs)
                        {
                            finished= true;
                            return result;
                        }
                    }
                }

                Matcher matcher= pattern.matcher(sb.toString());
                if (matcher.find())
                {
                    // A value that is not a number throws NumberFormatException, which the handler
                    // below turns into an empty result.
                    metaInterval= Integer.parseInt(matcher.group(2).trim());
                }
            }
            else
            {
                metaInterval= Integer.parseInt(headers.get("icy-metaint").get(0).trim());
            }

            // -1 means neither the header nor the raw text supplied an interval.
            if (metaInterval == -1)
            {
                finished= true;
                return result;
            }

            connectTime= System.currentTimeMillis();

            StringBuilder metaData= new StringBuilder(4080);
            // 4080 is the largest block a single length byte can describe (255 × 16); it stands in
            // until the real length byte arrives.
            int metaDataLength= 4080;
            int bytesRead= 0;
            int i;
            while ((i= inputStream.read()) != -1)
            {
                bytesRead++;

                // Read the length of the metadata
                if (bytesRead == metaInterval + 1)
                {
                    // The byte after metaInterval audio bytes gives the block length in 16-byte
                    // units; for example, 3 << 4 = 48 bytes.
                    metaDataLength= i<< 4;
                }
                else
                {
                    // Bytes metaInterval+2 through metaInterval+1+length form the block; zero
                    // padding bytes are left out.
                    boolean inData= (bytesRead > metaInterval + 1) && (bytesRead <= metaInterval + 1 + metaDataLength);
                    if (inData && i != 0)
                    {
                        metaData.append((char) i);
                    }
                }

                // With metaInterval 16000 and length byte 3, bytes 16002 to 16049 are kept and the
                // loop ends after byte 16049; a length byte of 0 ends it at once with an empty
                // block.
                if (bytesRead > metaInterval + metaDataLength || isCancelled())
                {
                    break;
                }
            }

            Map metadata= parseMetadata(metaData.toString());
            if (metadata.containsKey("StreamTitle"))
            {
                result.streamTitle= (String) metadata.get("StreamTitle");
                result.streamTitle= result.streamTitle.trim();
            }
            return result;
        }
        catch (MalformedURLException ignored)
        {
            return result;
        }
        catch (IOException ignored)
        {
            return result;
        }
        catch (NumberFormatException ignored)
        {
            // An icy-metaint value that is not a number leaves no metadata block to find.
            return result;
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    // Closes the stream on every return path, including early exits and caught
                    // failures.
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits the block on ';' and keeps each key='value' part; for example,
     * "StreamTitle='Song';StreamUrl='';" gives StreamTitle to Song and StreamUrl to an empty
     * string. A repeated key keeps its last value.
     */
    private static Map parseMetadata(final String metaString)
    {
        final Map<String, String> metaDataMap= new HashMap<>();
        final String[] metaParts= metaString.split(";");
        final Pattern pattern= Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        Pattern infoPattern;
        for(String metaPart: metaParts)
        {
            infoPattern= pattern;
            Matcher matcher= infoPattern.matcher(metaPart);
            if (matcher.find())
            {
                metaDataMap.put(matcher.group(1), matcher.group(2));
            }
        }
        return metaDataMap;
    }

    public final void clearListener()
    {
        // With no listener, onPostExecute delivers nothing, but the network work still runs to its
        // end.
        listener= null;
    }

    public final String getUrl()
    {
        return(url != null)? url : "";
    }

    @Override
    protected final MetadataResult doInBackground(final String... url)
    {
        return fetchMetadata(url);
    }

    @Override
    protected final void onCancelled()
    {
        // AsyncTask calls this on the main thread in place of onPostExecute after cancel; clearing
        // url makes getUrl return the empty string.
        listener= null;
        url= "";
        connectTime= 0;
    }

    @Override
    protected final void onPostExecute(final MetadataResult result)
    {
        // A null result is still reported, as two empty strings.
        if (!isCancelled() && listener != null)
        {
            if (result != null)
            {
                listener.onMetadata(result.streamTitle, result.streamName);
            }
            else
            {
                listener.onMetadata("", "");
            }
        }
    }
}
