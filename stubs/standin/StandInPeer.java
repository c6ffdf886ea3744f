// Stand-in for the other phone in LAN play: another device running this same app, which cannot be
// had here, played on this machine's loopback at an address of its own (e.g. 127.0.0.2; the app
// then runs at 127.0.0.1 through the setting emu.local and searches at the peer through
// emu.broadcast). It speaks the app's own protocol from the other side:
//   search    UDP <address>:8100. A query '$',0x10,round (4 bytes) is answered '$',0x11,round and
//             the room as JSON {"gameMd5","gameName","deviceName"} ("{}" while it has none, as a
//             guest answers). search() sends the query to another address, 3 rounds of 1 s.
//   commands  TCP <address>:60001: a Command's JSON {"enabled","ip","payload","name","type",
//             "timestamp"} ended by '\r', answered "okI am OK!\r". send() opens one connection per
//             command to <ip>:60001 and reads the answer up to '\r'.
//   files     As host: "download" (type 0 game, 1 core; timestamp = the offset to resume at) sends
//             that file to the asker's <ip>:60002 as FileSenderService does: name, size, offset,
//             the room's md5, the whole file's md5, waits for go on (true) or "have it" (false),
//             sends the bytes from the offset and reads whether the md5 matched. cutAfter(n) drops
//             the next sending after n bytes, as a lost connection does.
//             As guest: TCP <address>:60002 takes files in that format into its folder, writes
//             from the offset and answers whether the whole file's md5 matches.
// As host it keeps each player that sends "join" (dropped on "cancel"); start() and dismiss() send
// those commands to every player. Every command received is kept in order (await()).
// Start: java -cp target/classes standin.StandInPeer host <address> <folder> <game file> <core file>
//        java -cp target/classes standin.StandInPeer guest <address> <folder> <host address>
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInPeer implements Closeable {

    public static final int SEARCH_PORT = 8100;
    public static final int COMMAND_PORT = 60001;
    public static final int FILE_PORT = 60002;

    /** A command as the app sends it. */
    public static final class Command {
        public final String name;
        public final String ip;
        public final String payload;
        public final int type;
        public final long timestamp;

        Command(String name, String ip, String payload, int type, long timestamp) {
            this.name = name;
            this.ip = ip;
            this.payload = payload;
            this.type = type;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return name + " from " + ip + " (" + payload + ") type " + type + " at " + timestamp;
        }
    }

    /** A room found by search(): the answering address and the room JSON it sent. */
    public static final class Found {
        public final String ip;
        public final String room;

        Found(String ip, String room) {
            this.ip = ip;
            this.room = room;
        }
    }

    private final String address;
    private final String name;
    private final File folder;
    private final List<Closeable> sockets = new ArrayList<>();
    private final List<Command> received = new ArrayList<>();
    private final Set<String> players = new LinkedHashSet<>();
    private final List<File> files = new ArrayList<>();

    private volatile String room = "{}";
    private volatile File game;
    private volatile File core;
    private volatile long cutAfter = -1;
    private volatile String sendResult;

    /**
     * A peer at address (a loopback address of its own), called name, keeping received files in
     * folder. Nothing is opened until listen().
     */
    public StandInPeer(String address, String name, File folder) {
        this.address = address;
        this.name = name;
        this.folder = folder;
    }

    /** Opens the search answers, the command port and the file port at the peer's address. */
    public StandInPeer listen() throws IOException {
        InetAddress at = InetAddress.getByName(address);
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(at, SEARCH_PORT));
        ServerSocket commands = new ServerSocket(COMMAND_PORT, 50, at);
        ServerSocket transfers = new ServerSocket(FILE_PORT, 50, at);
        synchronized (sockets) {
            sockets.add(udp);
            sockets.add(commands);
            sockets.add(transfers);
        }
        thread("peer-search", () -> answerSearches(udp));
        thread("peer-commands", () -> accept(commands, this::command));
        thread("peer-files", () -> accept(transfers, this::receiveFile));
        return this;
    }

    /** Hosts a room with this game and core: searches are answered with it, downloads served. */
    public StandInPeer openRoom(File game, File core) throws IOException {
        this.game = game;
        this.core = core;
        room = "{\"gameMd5\":\"" + roomMd5(game) + "\",\"gameName\":\"" + escape(game.getName())
                + "\",\"deviceName\":\"" + escape(name) + "\"}";
        return this;
    }

    /** The next file sent stops after this many bytes, as a lost connection would stop it. */
    public void cutAfter(long bytes) {
        cutAfter = bytes;
    }

    /** How the last file sent ended: "sent", "matched", "mismatch", "had it", "cut" or an error. */
    public String sendResult() {
        return sendResult;
    }

    /** The players that joined this peer's room, by address. */
    public List<String> players() {
        synchronized (players) {
            return new ArrayList<>(players);
        }
    }

    /** The files taken in as a guest, whole and checked. */
    public List<File> files() {
        synchronized (files) {
            return new ArrayList<>(files);
        }
    }

    /** Sends "start" to every player in the room. */
    public void start() throws IOException {
        for (String ip : players()) send(ip, "start", -1, 0);
    }

    /** Sends "dismiss" to every player in the room. */
    public void dismiss() throws IOException {
        for (String ip : players()) send(ip, "dismiss", -1, 0);
    }

    /** Sends one command to ip:60001 and returns the answer line (without '\r'). */
    public String send(String ip, String action, int type, long timestamp) throws IOException {
        String json = "{\"enabled\":false,\"ip\":\"" + escape(address) + "\",\"payload\":\"" + escape(name)
                + "\",\"name\":\"" + escape(action) + "\",\"type\":" + type + ",\"timestamp\":" + timestamp + "}";
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, COMMAND_PORT), 5000);
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            out.write((json + "\r").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return readLine(socket.getInputStream());
        }
    }

    /** Searches target (an address, or a broadcast address) the way the app does. */
    public List<Found> search(String target) throws IOException {
        List<Found> found = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), 0))) {
            udp.setBroadcast(true);
            udp.setSoTimeout(1000);
            for (int round = 0; round < 3; round++) {
                byte[] query = ByteBuffer.allocate(6).put((byte) '$').put((byte) 0x10).putInt(round).array();
                udp.send(new DatagramPacket(query, query.length, InetAddress.getByName(target), SEARCH_PORT));
                byte[] buffer = new byte[4096];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        udp.receive(packet);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    // The round is not checked, so a late answer to an earlier round still counts.
                    if (packet.getLength() < 6 || buffer[0] != '$' || buffer[1] != 0x11) continue;
                    String ip = packet.getAddress().getHostAddress();
                    // An address is listed once, with the room from its first answer.
                    if (!seen.add(ip)) continue;
                    found.add(new Found(ip, new String(buffer, 6, packet.getLength() - 6, StandardCharsets.UTF_8)));
                }
            }
        }
        return found;
    }

    /** Waits up to timeoutMs for a received command with this name (the first not yet taken). */
    public Command await(String action, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (int i = 0; i < received.size(); i++) {
                    // The command is removed, so each one is returned by at most one await().
                    if (received.get(i).name.equals(action)) return received.remove(i);
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
        }
    }

    @Override
    public void close() {
        synchronized (sockets) {
            for (Closeable socket : sockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
            sockets.clear();
        }
    }

    private interface Connection {
        void handle(Socket socket) throws IOException;
    }

    private void accept(ServerSocket server, Connection connection) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                synchronized (sockets) {
                    sockets.add(socket);
                }
                thread("peer-connection", () -> {
                    try {
                        connection.handle(socket);
                    } catch (IOException e) {
                        if (!server.isClosed()) System.err.println("StandInPeer: " + e);
                    } finally {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                            // closing anyway
                        }
                    }
                });
            } catch (IOException e) {
                // the server socket was closed
            }
        }
    }

    private void answerSearches(DatagramSocket udp) {
        byte[] buffer = new byte[64];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                if (packet.getLength() < 6 || buffer[0] != '$' || buffer[1] != 0x10) continue;
                int round = ByteBuffer.wrap(buffer, 2, 4).getInt();
                byte[] data = room.getBytes(StandardCharsets.UTF_8);
                byte[] answer = ByteBuffer.allocate(6 + data.length).put((byte) '$').put((byte) 0x11)
                        .putInt(round).put(data).array();
                udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // the socket was closed
            }
        }
    }

    /** Commands up to '\r', each answered as the app answers. */
    private void command(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        while (true) {
            String line = readLine(in);
            if (line == null) return;
            Map<String, Object> json = parse(line);
            Command command = new Command(string(json.get("name")), string(json.get("ip")),
                    string(json.get("payload")), number(json.get("type")).intValue(), number(json.get("timestamp")).longValue());
            System.out.println("StandInPeer " + address + " got " + command);
            out.write("okI am OK!\r".getBytes(StandardCharsets.UTF_8));
            out.flush();
            handle(command);
            synchronized (received) {
                received.add(command);
                received.notifyAll();
            }
        }
    }

    private void handle(Command command) {
        switch (command.name) {
            case "join":
                synchronized (players) {
                    players.add(command.ip);
                }
                break;
            case "cancel":
                synchronized (players) {
                    players.remove(command.ip);
                }
                break;
            case "download":
                File file = command.type == 0 ? game : core;
                if (file != null) thread("peer-send", () -> sendFile(file, command.ip, command.timestamp));
                break;
            default:
                break;
        }
    }

    private void sendFile(File file, String ip, long offset) {
        // The cut is taken once and cleared before connecting, so only the next sending is cut,
        // even when this one fails to connect.
        long cut = cutAfter;
        cutAfter = -1;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, FILE_PORT), 5000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream answer = new DataInputStream(socket.getInputStream());
            out.writeUTF(file.getName());
            out.writeLong(file.length());
            out.writeLong(offset);
            // The room md5 is always the hosted game's, also when the file sent is the core.
            out.writeUTF(roomMd5(game));
            out.writeUTF(fileMd5(file));
            out.flush();
            if (!answer.readBoolean()) {
                sendResult = "had it";
                return;
            }
            long sent = 0;
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.seek(offset);
                byte[] buffer = new byte[10240];
                int len;
                while ((len = raf.read(buffer)) > 0) {
                    // Example: cutAfter(15000) with 10240-byte reads sends 10240 bytes, then 4760,
                    // and reads no md5 answer.
                    if (cut >= 0 && sent + len >= cut) {
                        out.write(buffer, 0, (int) (cut - sent));
                        out.flush();
                        sendResult = "cut";
                        return;
                    }
                    out.write(buffer, 0, len);
                    sent += len;
                }
            }
            out.flush();
            sendResult = "sent";
            sendResult = answer.readBoolean() ? "matched" : "mismatch";
        } catch (IOException e) {
            sendResult = e.toString();
        }
    }

    private void receiveFile(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream answer = new DataOutputStream(socket.getOutputStream());
        String fileName = new File(in.readUTF()).getName();
        long size = in.readLong();
        long offset = in.readLong();
        // The room md5 is read and dropped; only the whole file's md5 decides "have it" and the
        // final answer.
        in.readUTF();
        String fileMd5 = in.readUTF();
        File target = new File(folder, fileName);
        // A file already whole here is answered false and is not added to files().
        if (target.isFile() && target.length() == size && fileMd5(target).equals(fileMd5)) {
            answer.writeBoolean(false);
            answer.flush();
            return;
        }
        answer.writeBoolean(true);
        answer.flush();
        folder.mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(target, "rw")) {
            // Bytes before the offset are kept as they already are in the folder; setLength trims
            // a longer old file to size.
            raf.seek(offset);
            byte[] buffer = new byte[10240];
            long done = offset;
            while (done < size) {
                int len = in.read(buffer, 0, (int) Math.min(buffer.length, size - done));
                if (len < 0) throw new EOFException("cut at " + done);
                raf.write(buffer, 0, len);
                done += len;
            }
            raf.setLength(size);
        }
        boolean match = fileMd5(target).equals(fileMd5);
        answer.writeBoolean(match);
        answer.flush();
        if (match) {
            synchronized (files) {
                files.add(target);
            }
        } else {
            // A mismatch deletes the file, so a later resume starts from nothing.
            target.delete();
        }
    }

    /** The md5 the app knows a game by: of the first 2 MB, hex without leading zeros. */
    static String roomMd5(File file) throws IOException {
        MessageDigest digest = md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            int count = 0;
            int len;
            while ((len = in.read(buffer, 0, 1024)) != -1 && count < 2 * 1024 * 1024) {
                digest.update(buffer, 0, len);
                count += 1024;
            }
        }
        return new BigInteger(1, digest.digest()).toString(16);
    }

    /** The md5 a transfer checks: of the whole file, 32 lowercase hex digits. */
    static String fileMd5(File file) throws IOException {
        MessageDigest digest = md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[10240];
            int len;
            while ((len = in.read(buffer)) > 0) digest.update(buffer, 0, len);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            int b = in.read();
            if (b < 0) return line.size() == 0 ? null : line.toString("UTF-8");
            if (b == '\r') return line.toString("UTF-8");
            line.write(b);
        }
    }

    private static void thread(String name, Runnable run) {
        Thread thread = new Thread(run, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static String string(Object value) {
        return value == null ? null : value.toString();
    }

    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : Long.valueOf(0);
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    /** Reads a flat JSON object (strings, numbers, booleans, null), as Gson writes a Command. */
    static Map<String, Object> parse(String json) {
        Map<String, Object> map = new LinkedHashMap<>();
        int[] at = {json.indexOf('{') + 1};
        while (true) {
            skip(json, at);
            if (at[0] >= json.length() || json.charAt(at[0]) == '}') return map;
            if (json.charAt(at[0]) == ',') {
                at[0]++;
                continue;
            }
            String key = (String) value(json, at);
            skip(json, at);
            at[0]++; // ':'
            skip(json, at);
            map.put(key, value(json, at));
        }
    }

    private static void skip(String json, int[] at) {
        while (at[0] < json.length() && Character.isWhitespace(json.charAt(at[0]))) at[0]++;
    }

    private static Object value(String json, int[] at) {
        char c = json.charAt(at[0]);
        if (c == '"') {
            StringBuilder s = new StringBuilder();
            at[0]++;
            while (json.charAt(at[0]) != '"') {
                char ch = json.charAt(at[0]++);
                if (ch == '\\') {
                    char e = json.charAt(at[0]++);
                    switch (e) {
                        case 'n': s.append('\n'); break;
                        case 'r': s.append('\r'); break;
                        case 't': s.append('\t'); break;
                        case 'b': s.append('\b'); break;
                        case 'f': s.append('\f'); break;
                        case 'u':
                            s.append((char) Integer.parseInt(json.substring(at[0], at[0] + 4), 16));
                            at[0] += 4;
                            break;
                        default: s.append(e);
                    }
                } else {
                    s.append(ch);
                }
            }
            at[0]++;
            return s.toString();
        }
        int start = at[0];
        while (at[0] < json.length() && ",}".indexOf(json.charAt(at[0])) < 0 && !Character.isWhitespace(json.charAt(at[0]))) at[0]++;
        String word = json.substring(start, at[0]);
        if (word.equals("null")) return null;
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        return word.contains(".") ? (Number) Double.valueOf(word) : (Number) Long.valueOf(word);
    }

    /** host <address> <folder> <game> <core> | guest <address> <folder> <host address> */
    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: StandInPeer host <address> <folder> <game file> <core file>\n"
                    + "       StandInPeer guest <address> <folder> <host address>");
            System.exit(2);
        }
        StandInPeer peer = new StandInPeer(args[1], "StandInPeer", new File(args[2])).listen();
        if (args[0].equals("host")) {
            peer.openRoom(new File(args[3]), new File(args[4]));
            System.out.println("StandInPeer hosting " + args[3] + " at " + args[1] + "; Enter sends start, q dismisses");
            int key;
            while ((key = System.in.read()) != -1 && key != 'q') {
                if (key == '\n') peer.start();
            }
            peer.dismiss();
        } else {
            String host = null;
            for (Found found : peer.search(args[3])) {
                System.out.println("StandInPeer found " + found.ip + " " + found.room);
                if (host == null && !found.room.equals("{}")) {
                    host = found.ip;
                    System.out.println("join: " + peer.send(host, "join", -1, 0));
                }
            }
            System.out.println("StandInPeer waiting for start or dismiss; Enter cancels");
            System.in.read();
            if (host != null) peer.send(host, "cancel", -1, 0);
        }
        peer.close();
    }
}
