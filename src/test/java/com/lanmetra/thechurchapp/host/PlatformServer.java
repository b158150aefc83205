package com.lanmetra.thechurchapp.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.rules.ExternalResource;

/** The stand-in platform server (stubs/server) around each test, on a free port of this machine; its address is url. */
public class PlatformServer extends ExternalResource {
    public String url;
    private Process process;

    @Override
    protected void before() throws IOException {
        start("0");
    }

    private void start(String port) throws IOException {
        process = new ProcessBuilder("python3", "stubs/server/server.py", port).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        url = line.substring(line.indexOf("http://"));
    }

    /** Starts a stopped server again at its address, with nothing posted yet: the platform can be reached again. */
    public void restart() throws IOException {
        start(url.substring(url.lastIndexOf(':') + 1));
    }

    /** Stops the server before the test ends: the app is cut off from the platform. */
    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    @Override
    protected void after() {
        process.destroy();
    }
}
