/*
 * Stand-in for the service's UDT upload server, which can't be had here. It serves one UDTClient
 * connection after another on a barchart-udt STREAM channel and stores each upload in a folder,
 * under its signature. The exchange, all integers little-endian: the client sends an int length
 * and the signature, then an int resume flag; the server answers a long offset (the size already
 * stored when resuming, else 0 and the stored file starts empty); the client sends a long byte
 * count and the bytes, appended to the file; the server answers the int 1.
 *
 * Start: UdtUploadServerStub PORT FOLDER
 */
package stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

import com.barchart.udt.nio.SelectorProviderUDT;

public class UdtUploadServerStub implements Runnable {

    private final ServerSocketChannel server;
    private final File folder;

    public UdtUploadServerStub(int port, File folder) throws IOException {
        this.folder = folder;
        server = SelectorProviderUDT.STREAM.openServerSocketChannel();
        server.socket().bind(new InetSocketAddress("localhost", port));
    }

    public static void main(String[] args) throws IOException {
        UdtUploadServerStub stub = new UdtUploadServerStub(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("UDT upload stand-in on port " + stub.getPort() + ", storing in " + args[1]);
        stub.run();
    }

    public int getPort() {
        return server.socket().getLocalPort();
    }

    /** Serves connections on a background thread. */
    public void start() {
        Thread thread = new Thread(this, "UdtUploadServerStub");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    public void run() {
        while (server.isOpen()) {
            try {
                SocketChannel channel = server.accept();
                try {
                    serve(channel);
                } finally {
                    channel.close();
                }
            } catch (IOException e) {
                if (server.isOpen()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(SocketChannel channel) throws IOException {
        String signature = new String(read(channel, read(channel, 4).getInt()).array(), StandardCharsets.UTF_8);
        boolean resume = read(channel, 4).getInt() == 1;
        File file = new File(folder, signature);
        long offset = resume && file.exists() ? file.length() : 0;
        write(channel, buffer(8).putLong(offset));
        long remaining = read(channel, 8).getLong();
        FileOutputStream out = new FileOutputStream(file, offset > 0);
        try {
            while (remaining > 0) {
                ByteBuffer chunk = read(channel, (int) Math.min(remaining, 65536));
                out.write(chunk.array());
                remaining -= chunk.capacity();
            }
        } finally {
            out.close();
        }
        write(channel, buffer(4).putInt(1));
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer read(SocketChannel channel, int size) throws IOException {
        ByteBuffer buffer = buffer(size);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new IOException("connection closed");
            }
        }
        buffer.flip();
        return buffer;
    }

    private static void write(SocketChannel channel, ByteBuffer buffer) throws IOException {
        buffer.flip();
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }
}
