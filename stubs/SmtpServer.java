/*
 * Stand-in for the mail server that MailAgent sends through (smtp.gmail.com:465, SMTP over SSL with
 * login). Not the real server: it takes the login, accepts each message and keeps it as one file per
 * message (mail/NNNN.eml, envelope recipients in X-Envelope-To), so a run can read what was sent.
 * Key: stubs/smtp-keystore.p12; the JVM that sends trusts it through
 * -Djavax.net.ssl.trustStore=stubs/smtp-truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 *
 * Run: java stubs/SmtpServer.java [address] [port] [folder]   (default 127.0.0.5 465 mail)
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Each accepted TLS connection runs in its own thread through session, which answers SMTP commands
 * line by line, while one shared atomic counter numbers the stored messages across all threads.
 */
public class SmtpServer {
    static final String LOGIN = "SMTP_LOGIN";
    static final String PASSWORD = "SMTP_PASSWORD";
    static final AtomicInteger counter = new AtomicInteger();
    static File folder;

    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : "127.0.0.5";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 465;
        folder = new File(args.length > 2 ? args[2] : "mail");
        folder.mkdirs();
        // javax.mail 1.4.7 speaks TLSv1 only, which Java 17 disables by default.
        java.security.Security.setProperty("jdk.tls.disabledAlgorithms",
                "SSLv3, RC4, DES, MD5withRSA, DH keySize < 1024, EC keySize < 224, 3DES_EDE_CBC, anon, NULL");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/smtp-keystore.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName(address));
        System.out.println("SmtpServer on " + address + ":" + port + ", mail in " + folder);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> session(socket)).start();
        }
    }

    static void session(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            reply(out, "220 smtp stand-in ready");
            boolean authenticated = false;
            List<String> recipients = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                String command = line.toUpperCase();
                if (command.startsWith("EHLO") || command.startsWith("HELO")) {
                    reply(out, "250-smtp stand-in\r\n250-AUTH LOGIN PLAIN\r\n250 8BITMIME");
                } else if (command.startsWith("AUTH PLAIN")) {
                    String token = line.length() > 11 ? line.substring(11).trim() : ask(in, out, "334 ");
                    String[] parts = decode(token).split("\0", -1);
                    authenticated = parts.length == 3 && check(parts[1], parts[2], out);
                } else if (command.startsWith("AUTH LOGIN")) {
                    String user = line.length() > 11 ? decode(line.substring(11).trim()) : decode(ask(in, out, "334 VXNlcm5hbWU6"));
                    authenticated = check(user, decode(ask(in, out, "334 UGFzc3dvcmQ6")), out);
                } else if (command.startsWith("MAIL FROM")) {
                    recipients.clear();
                    reply(out, authenticated ? "250 OK" : "530 Authentication required");
                } else if (command.startsWith("RCPT TO")) {
                    // Recipients and DATA are taken even when login or MAIL FROM failed, unlike a
                    // standard SMTP server, which refuses them outside an accepted mail
                    // transaction.
                    recipients.add(line.substring(line.indexOf(':') + 1).trim().replaceAll("[<>]", ""));
                    reply(out, "250 OK");
                } else if (command.equals("DATA")) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder message = new StringBuilder("X-Envelope-To: " + String.join(", ", recipients) + "\r\n");
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        message.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                    }
                    File file = new File(folder, String.format("%04d.eml", counter.incrementAndGet()));
                    Files.write(file.toPath(), message.toString().getBytes(StandardCharsets.UTF_8));
                    System.out.println("mail to " + recipients + " kept in " + file);
                    reply(out, "250 OK");
                } else if (command.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else {
                    // Any other command, RSET and NOOP included, just gets 250 OK here, whereas a
                    // standard SMTP server answers 500 or 502 to a command it does not recognise.
                    reply(out, "250 OK");
                }
            }
        } catch (IOException e) {
            System.out.println("session ended: " + e.getMessage());
        }
    }

    static boolean check(String user, String password, OutputStream out) throws IOException {
        boolean ok = LOGIN.equals(user) && PASSWORD.equals(password);
        reply(out, ok ? "235 Authentication successful" : "535 Authentication failed");
        return ok;
    }

    static String ask(BufferedReader in, OutputStream out, String prompt) throws IOException {
        reply(out, prompt);
        return in.readLine();
    }

    static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }

    static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
