package com.evdera.admintool.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Keeps one running instance per machine: the first instance listens on a loopback port, and a
 * later launch hands its message to it instead of starting.
 */
public class SingleInstance {
    private static final String ACK = "OK";

    private final ServerSocket serverSocket;

    private SingleInstance(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /**
     * A port in the dynamic range that depends only on the name, so every launch agrees on it.
     */
    public static int portFor(String name) {
        return 49152 + Math.floorMod(name.hashCode(), 16384);
    }

    /**
     * Returns true when an instance listening on the port received the message.
     */
    public static boolean activateIfRunning(int port, String message) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000);
            socket.setSoTimeout(2000);
            new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8).println(message);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            return ACK.equals(reader.readLine());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Listens on the loopback port on a daemon thread and hands each message to the handler.
     * Throws IOException when the port is taken.
     */
    public static SingleInstance listen(int port, Consumer<String> handler) throws IOException {
        ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try (Socket socket = serverSocket.accept()) {
                    String message = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    handler.accept(message);
                    new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8).println(ACK);
                } catch (IOException e) {
                    // A closed socket ends the loop; a broken connection only drops that message.
                }
            }
        }, "single-instance-listener");
        thread.setDaemon(true);
        thread.start();
        return new SingleInstance(serverSocket);
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
