/*
 * Generates every stream itself as silent audio whose title changes on a timer, where a SHOUTcast
 * server relays the audio and titles sent by a connected source. Listener counts and the status
 * line are shared across all of this server's streams.
 */
package radioserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A stand-in for the stations' servers, which cannot be had: a small SHOUTcast-style HTTP server on
 * this machine (port 8000 unless the "radioserver.port" property or the first argument says
 * otherwise). It serves live streams of silent MPEG audio with ICY headers and, when the client
 * asks with "Icy-MetaData: 1", a StreamTitle metadata block every icy-metaint bytes; the /7.html
 * status line counting the streams' real listeners; M3U and PLS playlists of its own URLs; silent
 * MP3 files; and an HTML page at / (a URL that is not audio).
 */
public final class RadioServer
{
    static final int BITRATE= 128;
    static final int METAINT= 8192;
    static final int MAX_LISTENERS= 32;
    static final int SONG_SECONDS= 30;
    // Audio sent at once when a listener connects; after it, the stream keeps to its bitrate.
    static final int BURST_BYTES= 32768;

    // Stream path name -> icy-name.
    static final Map<String, String> STREAMS= new LinkedHashMap<>();
    // File name -> seconds of silence.
    static final Map<String, Integer> FILES= new LinkedHashMap<>();
    // Playlist name -> server paths it lists.
    static final Map<String, String[]> PLAYLISTS= new LinkedHashMap<>();
    static
    {
        STREAMS.put("jazz", "Jazz Lounge");
        STREAMS.put("news", "News Hour");
        STREAMS.put("chill", "Chill Out");
        STREAMS.put("rock", "Rock Radio");
        FILES.put("morning-show", 5);
        FILES.put("evening-show", 8);
        FILES.put("interview", 3);
        PLAYLISTS.put("mix", new String[] { "/stream/jazz", "/stream/chill", "/files/morning-show.mp3" });
        PLAYLISTS.put("talk", new String[] { "/stream/news", "/files/interview.mp3", "/files/evening-show.mp3" });
    }

    private static boolean started= false;

    private final ServerSocket serverSocket;
    private final long startTime= System.currentTimeMillis();
    private final Set<String> uniqueListeners= new HashSet<>();
    private int currentListeners= 0;
    private int peakListeners= 0;
    private volatile String lastStream= "jazz";

    public RadioServer(final int port) throws IOException
    {
        serverSocket= new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public static void main(final String[] args) throws IOException
    {
        final int port= (args.length > 0)? Integer.parseInt(args[0]) : Integer.getInteger("radioserver.port", 8000);
        final RadioServer server= new RadioServer(port);
        System.out.println("Radio server on http://localhost:" + port + "/");
        server.serve();
    }

    /**
     * Starts the server once per JVM on a daemon thread, for tests. A port already taken is taken
     * by another copy of this server, which then serves.
     */
    public static synchronized void ensureStarted()
    {
        if (started)
        {
            return;
        }
        started= true;
        try
        {
            final RadioServer server= new RadioServer(Integer.getInteger("radioserver.port", 8000));
            final Thread thread= new Thread(server::serve, "radio-server");
            thread.setDaemon(true);
            thread.start();
        }
        catch (BindException e)
        {
            // Another copy serves on this port.
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    void serve()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                final Socket socket= serverSocket.accept();
                final Thread thread= new Thread(() -> handle(socket), "radio-server-client");
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    private void handle(final Socket socket)
    {
        try (Socket s= socket; OutputStream out= s.getOutputStream())
        {
            final BufferedReader in= new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            final String requestLine= in.readLine();
            if (requestLine == null)
            {
                return;
            }
            final Map<String, String> headers= new LinkedHashMap<>();
            String line;
            while ((line= in.readLine()) != null && !line.isEmpty())
            {
                final int colon= line.indexOf(':');
                if (colon > 0)
                {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            final String[] parts= requestLine.split(" ");
            final boolean head= "HEAD".equals(parts[0]);
            if (parts.length < 2 || !(head || "GET".equals(parts[0])))
            {
                respond(out, "405 Method Not Allowed", "text/plain", bytes("Only GET and HEAD\n"), false);
                return;
            }
            final String path= parts[1].replaceFirst("\\?.*", "");
            final String host= headers.getOrDefault("host", "localhost:" + serverSocket.getLocalPort());
            final String name= path.substring(path.lastIndexOf('/') + 1);
            final String base= name.contains(".")? name.substring(0, name.lastIndexOf('.')) : name;
            if (path.equals("/") || path.equals("/index.html"))
            {
                respond(out, "200 OK", "text/html", bytes(indexPage()), head);
            }
            else if (path.equals("/7.html"))
            {
                respond(out, "200 OK", "text/html", bytes(status()), head);
            }
            else if (path.startsWith("/stream/") && STREAMS.containsKey(name))
            {
                stream(s, out, name, "1".equals(headers.get("icy-metadata")), head);
            }
            else if (path.startsWith("/files/") && name.endsWith(".mp3") && FILES.containsKey(base))
            {
                respond(out, "200 OK", "audio/mpeg", silence(FILES.get(base)), head);
            }
            else if (path.startsWith("/playlists/") && name.endsWith(".m3u") && PLAYLISTS.containsKey(base))
            {
                respond(out, "200 OK", "audio/x-mpegurl", bytes(m3u(host, PLAYLISTS.get(base))), head);
            }
            else if (path.startsWith("/playlists/") && name.endsWith(".pls") && PLAYLISTS.containsKey(base))
            {
                respond(out, "200 OK", "audio/x-scpls", bytes(pls(host, PLAYLISTS.get(base))), head);
            }
            else
            {
                respond(out, "404 Not Found", "text/plain", bytes("Not found: " + path + "\n"), head);
            }
        }
        catch (IOException e)
        {
            // The client went away.
        }
    }

    private static void respond(final OutputStream out, final String status, final String type, final byte[] body,
            final boolean head) throws IOException
    {
        out.write(bytes("HTTP/1.0 " + status + "\r\nServer: RadioServer\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n"));
        if (!head)
        {
            out.write(body);
        }
        out.flush();
    }

    // Sends silent audio at the stream's bitrate until the listener leaves, with a metadata block
    // after every METAINT audio bytes when asked: a length byte (in 16-byte units), then the
    // zero-padded StreamTitle text when the title changed, else no text.
    private void stream(final Socket socket, final OutputStream out, final String name, final boolean metadata,
            final boolean head) throws IOException
    {
        synchronized (this)
        {
            if (currentListeners >= MAX_LISTENERS)
            {
                respond(out, "503 Service Unavailable", "text/plain", bytes("Server full\n"), head);
                return;
            }
            if (!head)
            {
                currentListeners++;
                peakListeners= Math.max(peakListeners, currentListeners);
                uniqueListeners.add(socket.getInetAddress().getHostAddress());
                lastStream= name;
            }
        }
        try
        {
            // icy-genre and icy-pub are the same fixed values for every stream here, where a
            // SHOUTcast server takes them from the source.
            out.write(bytes("HTTP/1.0 200 OK\r\nServer: RadioServer\r\nContent-Type: audio/mpeg\r\nicy-name: "
                    + STREAMS.get(name) + "\r\nicy-genre: Silence\r\nicy-pub: 0\r\nicy-br: " + BITRATE
                    + (metadata? "\r\nicy-metaint: " + METAINT : "") + "\r\nCache-Control: no-cache\r\n\r\n"));
            if (head)
            {
                return;
            }
            final byte[] frame= frame(BITRATE, 0x00);
            final byte[] chunk= new byte[METAINT];
            final long connected= System.currentTimeMillis();
            long sent= 0;
            int offset= 0;
            String sentTitle= null;
            while (true)
            {
                for (int i= 0; i < chunk.length; i++, offset= (offset + 1) % frame.length)
                {
                    chunk[i]= frame[offset];
                }
                out.write(chunk);
                sent+= chunk.length;
                if (metadata)
                {
                    final String title= songTitle(name);
                    final byte[] text= bytes(title.equals(sentTitle)? "" : "StreamTitle='" + title + "';");
                    sentTitle= title;
                    final int blocks= (text.length + 15) / 16;
                    final byte[] block= new byte[1 + blocks * 16];
                    block[0]= (byte) blocks;
                    System.arraycopy(text, 0, block, 1, text.length);
                    out.write(block);
                }
                out.flush();
                final long due= connected + (sent - BURST_BYTES) * 8 / BITRATE;
                final long wait= due - System.currentTimeMillis();
                if (wait > 0)
                {
                    Thread.sleep(wait);
                }
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        finally
        {
            if (!head)
            {
                synchronized (this)
                {
                    currentListeners--;
                }
            }
        }
    }

    // The song a stream plays now: one per SONG_SECONDS since the server started.
    String songTitle(final String stream)
    {
        // Counts whole SONG_SECONDS periods since start, the same for every stream; for example,
        // 75 seconds after start gives 75 / 30 = 2, so "Song 3".
        final long song= 1 + (System.currentTimeMillis() - startTime) / 1000 / SONG_SECONDS;
        return STREAMS.get(stream) + " - Song " + song;
    }

    // currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle
    synchronized String status()
    {
        // The streamstatus field is always 1 here, while SHOUTcast reports 0 with no source
        // connected. Bitrate is always BITRATE, and the title is that of the stream most recently
        // joined, which is jazz until anyone listens.
        return "<html><body>" + currentListeners + ",1," + peakListeners + "," + MAX_LISTENERS + ","
                + uniqueListeners.size() + "," + BITRATE + "," + songTitle(lastStream) + "</body></html>";
    }

    private static String indexPage()
    {
        final StringBuilder page= new StringBuilder("<html><head><title>Radio server</title></head><body><ul>");
        for (Map.Entry<String, String> stream : STREAMS.entrySet())
        {
            page.append("<li><a href=\"/stream/").append(stream.getKey()).append("\">").append(stream.getValue()).append("</a></li>");
        }
        return page.append("</ul></body></html>").toString();
    }

    private static String m3u(final String host, final String[] paths)
    {
        final StringBuilder text= new StringBuilder("#EXTM3U\n");
        for (String path : paths)
        {
            text.append("#EXTINF:").append(seconds(path)).append(',').append(title(path)).append('\n')
                    .append("http://").append(host).append(path).append('\n');
        }
        return text.toString();
    }

    private static String pls(final String host, final String[] paths)
    {
        final StringBuilder text= new StringBuilder("[playlist]\n");
        for (int i= 1; i <= paths.length; i++)
        {
            text.append("File").append(i).append("=http://").append(host).append(paths[i - 1]).append('\n')
                    .append("Title").append(i).append('=').append(title(paths[i - 1])).append('\n')
                    .append("Length").append(i).append('=').append(seconds(paths[i - 1])).append('\n');
        }
        return text.append("NumberOfEntries=").append(paths.length).append("\nVersion=2\n").toString();
    }

    private static String title(final String path)
    {
        final String name= path.substring(path.lastIndexOf('/') + 1).replace(".mp3", "");
        return STREAMS.containsKey(name)? STREAMS.get(name) : name.replace('-', ' ');
    }

    private static int seconds(final String path)
    {
        final Integer seconds= FILES.get(path.substring(path.lastIndexOf('/') + 1).replace(".mp3", ""));
        return (seconds != null)? seconds : -1;
    }

    // Silent MPEG-1 Layer III audio: 32 kbit/s, 44.1 kHz, mono, about 38 frames a second.
    static byte[] silence(final int seconds)
    {
        final byte[] frame= frame(32, 0xC0);
        final int frames= seconds * 44100 / 1152;
        final byte[] audio= new byte[frames * frame.length];
        for (int i= 0; i < frames; i++)
        {
            System.arraycopy(frame, 0, audio, i * frame.length, frame.length);
        }
        return audio;
    }

    // One MPEG-1 Layer III frame at 44.1 kHz with all-zero side information, which decodes as
    // silence. Only 32 and 128 kbit/s are used here; mode 0x00 is stereo, 0xC0 mono.
    private static byte[] frame(final int kbps, final int mode)
    {
        final byte[] frame= new byte[144 * kbps * 1000 / 44100];
        frame[0]= (byte) 0xFF;
        frame[1]= (byte) 0xFB;
        frame[2]= (byte) ((kbps == 128? 9 : 1) << 4);
        frame[3]= (byte) mode;
        return frame;
    }

    private static byte[] bytes(final String text)
    {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
