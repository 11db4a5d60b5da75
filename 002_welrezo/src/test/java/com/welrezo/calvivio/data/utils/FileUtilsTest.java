/*
 * Unit tests of FileUtils name parsing and folder scanning, with no server. parseFormatFilename is
 * expected to return 0 for a vertex name shaped type_0_0, 1 for an edge name shaped
 * src_edge_dst_0_0, and -1 for anything else, including a name split on the wrong separator. The
 * two item-config builders take the type names from the same shapes and throw when a name has the
 * other shape. getFilesWithSuffixName is checked to walk subfolders and to match the suffix
 * whatever its case.
 */
package com.welrezo.calvivio.data.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrezo.calvivio.data.importer.ImportEdgeItemConfig;
import com.welrezo.calvivio.data.importer.ImportVertexItemConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @Test
    void fileNamesSplitIntoVertexAndEdgeFiles() {
        assertEquals(0, FileUtils.parseFormatFilename("/d/data/person_0_0.csv", "csv", "_"));
        assertEquals(1, FileUtils.parseFormatFilename("/d/data/person_knows_person_0_0.csv", "csv", "_"));
        // readme_notes fits neither the vertex shape nor the edge shape, so -1.
        assertEquals(-1, FileUtils.parseFormatFilename("/d/data/readme_notes.csv", "csv", "_"));
        // The name is a vertex name only when split on "_", so asking for "-" gives -1.
        assertEquals(-1, FileUtils.parseFormatFilename("/d/data/person_0_0.csv", "csv", "-"));
        // With "-" as separator, a dash-separated edge name is still classified as an edge.
        assertEquals(1, FileUtils.parseFormatFilename("/d/data/person-livesIn-city-0-0.csv", "csv", "-"));

        ImportVertexItemConfig vertex = FileUtils.getImportVertexItemConfigFromFilePath("/d/person_0_0.csv", "csv", "_");
        assertEquals("person", vertex.getVertexTypeName());
        // The primary key is expected in column 0 of a vertex file.
        assertEquals(List.of(0), vertex.getPrimaryKeyColumnIndexes());

        ImportEdgeItemConfig edge = FileUtils.getImportEdgeItemConfigFromFilePath("/d/person_livesIn_city_0_0.csv", "csv", "_");
        assertEquals(List.of("person", "livesIn", "city", "/d/person_livesIn_city_0_0.csv"), List.of(edge.getSourceVertexTypeName(),
                edge.getEdgeTypeName(), edge.getTargetVertexTypeName(), edge.getFilePath()));

        // A three-part name is not a vertex name, and a vertex name is not an edge name; both
        // builders must throw rather than return a config.
        assertThrows(RuntimeException.class, () -> FileUtils.getImportVertexItemConfigFromFilePath("/d/a_b_c_0_0.csv", "csv", "_"));
        assertThrows(RuntimeException.class, () -> FileUtils.getImportEdgeItemConfigFromFilePath("/d/person_0_0.csv", "csv", "_"));
    }

    @Test
    void dataFolderIsScannedRecursivelyForTheSuffix(@TempDir Path dir) throws Exception {
        // The nested folder and the upper-case .CSV check recursion and a case-insensitive suffix
        // match; schema.cql must not be picked up.
        Files.createDirectories(dir.resolve("data/sub"));
        Files.writeString(dir.resolve("data/person_0_0.csv"), "id\n");
        Files.writeString(dir.resolve("data/sub/CITY_0_0.CSV"), "name\n");
        Files.writeString(dir.resolve("schema.cql"), "");

        // Paths are cut down to file names and sorted, so the assertion holds whatever order the
        // scan returns.
        List<String> names = FileUtils.getFilesWithSuffixName(dir.toString(), "csv").stream()
                .map(path -> Path.of(path).getFileName().toString()).sorted().collect(Collectors.toList());
        // String ordering puts upper-case letters before lower-case ones, so CITY_0_0.CSV comes
        // first.
        assertEquals(List.of("CITY_0_0.CSV", "person_0_0.csv"), names);
    }
}
