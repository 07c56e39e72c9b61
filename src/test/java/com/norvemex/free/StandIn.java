package com.norvemex.free;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the stand-in server (stubs/standin) in its own JVM on the test class path,
 * sends it lines and waits for what it prints.
 */
final class StandIn implements AutoCloseable {

    /** An admin selects 0 60 0 to 10 70 10 and creates Villa, a HOUSE at 50.00 for 7 days. */
    static final String VILLA = """
            op admin
            admin hold IRON_SHOVEL
            admin left 0 60 0
            admin right 10 70 10
            admin /rentadmin create Villa HOUSE 50 7
            """;

    private final Process process;
    private final Writer input;
    /**
     * StringBuffer because the reader thread appends while the test thread searches. Its methods
     * are synchronized.
     */
    private final StringBuffer output = new StringBuffer();
    /**
     * Index just past the last awaited match. If "allowed" is printed twice, two await("allowed")
     * calls match the first and then the second occurrence, and a third one waits.
     */
    private int cursor;

    private StandIn(Path folder, String... flags) throws IOException {
        // Launches the java binary of the JDK running the tests, with the same class path and the
        // server folder as its first argument.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.StandInServer", folder.toString()));
        command.addAll(List.of(flags));
        // Merging stderr means stack traces show up in output and therefore in await's failure
        // message.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (InputStream out = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n = out.read(buffer); n >= 0; n = out.read(buffer)) {
                    output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                }
            } catch (IOException ignored) {
                // the server has gone
            }
        });
        // A daemon thread does not keep the test JVM alive if the pipe never closes.
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts a server in the folder, with config.yml written first when one is given. */
    static StandIn start(Path folder, String configYml, String... flags) throws IOException {
        if (configYml != null) {
            // The plugin's data folder is plugins/NorveMexFree under the server folder. The config
            // must be there before the server starts.
            Path config = folder.resolve("plugins/NorveMexFree/config.yml");
            Files.createDirectories(config.getParent());
            Files.writeString(config, configYml);
        }
        return new StandIn(folder, flags);
    }

    /** Runs one SQL statement on the plugin's database, through a connection of its own. */
    static void sql(Path folder, String statement) throws SQLException {
        // Opens its own JDBC connection to the SQLite file the plugin uses.
        try (Connection connection = DriverManager.getConnection(
                "jdbc:sqlite:" + folder.resolve("plugins/NorveMexFree/norvemex.db"));
             Statement run = connection.createStatement()) {
            run.execute(statement);
        }
    }

    StandIn send(String lines) throws IOException {
        // Adds a trailing newline when it is missing, so the last line is submitted. Text blocks
        // already end in one.
        input.write(lines.endsWith("\n") ? lines : lines + "\n");
        // Without the flush, the lines could stay in the writer's buffer and never reach the
        // server.
        input.flush();
        return this;
    }

    /** Waits until the text is printed after the previous awaited text. */
    StandIn await(String text) throws InterruptedException {
        // Allows 30 seconds for the text, checking every 20 ms.
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            int at = output.indexOf(text, cursor);
            if (at >= 0) {
                cursor = at + text.length();
                return this;
            }
            Thread.sleep(20);
        }
        // fail throws, so the return only satisfies the compiler. The message shows everything
        // printed since the last match.
        return fail("Not printed: " + text + "\n--- output from here ---\n" + output.substring(cursor));
    }

    /** Ends the input, so the server disables the plugin and exits, and returns all it printed. */
    String stop() throws IOException, InterruptedException {
        // Closing stdin gives the server end of input, which is what makes it shut down.
        input.close();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "server did not stop");
        // Gives the reader thread a moment to append the last bytes left in the pipe after the
        // process exits.
        Thread.sleep(100);
        return output.toString();
    }

    @Override
    public void close() {
        // Used by try-with-resources. After a normal stop this has no process left to kill.
        process.destroyForcibly();
    }
}
