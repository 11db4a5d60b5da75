package com.welrezo.calvivio.data;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The files under a folder that this process holds open, read from /proc/self/fd.
 */
public final class OpenFiles {

    private OpenFiles() {
    }

    /**
     * Linux only. Returns one real path per open descriptor, so a file opened twice appears twice.
     * The folder is resolved with toRealPath because link targets are real paths, so a folder
     * reached through a symlink would otherwise match nothing.
     */
    public static List<Path> in(Path dir) throws IOException {
        Path folder = dir.toRealPath();
        List<Path> open = new ArrayList<>();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    Path file = Files.readSymbolicLink(fd);
                    if (file.startsWith(folder)) {
                        open.add(file);
                    }
                } catch (IOException closedMeanwhile) {
                    // the descriptor was closed while the folder was listed
                }
            }
        }
        return open;
    }
}
