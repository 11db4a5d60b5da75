/*
 * Writes a YAML file into a JUnit temp folder and runs it through App's private
 * updateCustomizedConfig by reflection, onto the process-wide ImportExportConfig singleton, then
 * checks which settings were filled. Nothing resets the singleton between tests, so each test
 * first sets the fields its checks depend on. The first test presets the server address and clears
 * the graph name and action type to show that a value already present is kept while an unset one
 * is taken from the file. The second test sets the action type to export first, which is why its
 * import mapping is skipped.
 */
package com.welrezo.calvivio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrezo.calvivio.data.config.ImportExportConfig;
import com.welrezo.calvivio.data.exporter.EdgeFilterConditions;
import com.welrezo.calvivio.data.exporter.FilterConditions;
import com.welrezo.calvivio.data.importer.ImportEdgeItemConfig;
import com.welrezo.calvivio.data.importer.ImportVertexItemConfig;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * App reads the -c file after the command-line options, on the same process-wide config.
 */
class AppYamlTest {
    /**
     * The same instance App and every other test in this JVM see, so values set here outlive the
     * test that set them.
     */
    private static final ImportExportConfig config = ImportExportConfig.getInstance();

    @TempDir
    Path dir;

    /**
     * Each call overwrites config.yaml in the test's temp folder and applies it to the shared
     * config; a failure inside the method arrives wrapped in InvocationTargetException.
     */
    private void read(String yaml) throws Exception {
        Path file = dir.resolve("config.yaml");
        Files.writeString(file, yaml);
        // getDeclaredMethod finds the private method and setAccessible lets it be called; the
        // method is static, so invoke gets null as its target.
        Method update = App.class.getDeclaredMethod("updateCustomizedConfig", ImportExportConfig.class, String.class);
        update.setAccessible(true);
        update.invoke(null, config, file.toString());
    }

    @Test
    void importMappingsAndCsvSettings() throws Exception {
        // The mapping entries below point at these paths, and a missing file would end the
        // process, so empty files are created first.
        Files.writeString(dir.resolve("accounts.csv"), "");
        Files.writeString(dir.resolve("owns.csv"), "");
        // A non-null address stands for a command-line option, while the nulled graph name and
        // action type stand for options that were not given.
        config.getServerConfig().setServerAddress("127.0.0.1:1");
        config.setGraphName(null);
        config.setActionType(null);
        // In Java text "\\\\" becomes the YAML double-quoted "\\", which YAML reads as one
        // backslash; the "0+1" and "1+2" column lists are quoted so YAML keeps them as strings.
        read("serverAddress: 127.0.0.2:2\ngraphName: g4\nmethod: import\ntimeout: 30\nbatchSize: 7\n"
                + "dataSplitASCII: 9\ncsvSuffixName: txt\ncsvNameSplit: \"-\"\nskipCsvHeader: false\nescapeChar: \"\\\\\"\n"
                + "importErrorFolder: errs\n"
                + "vertexImportMapping:\n"
                + "  - {filePath: " + dir.resolve("accounts.csv") + ", vertexName: account, primaryKeyColumnIdx: \"0+1\",\n"
                + "     propertyMapping: [{name: owner, idx: 2}]}\n"
                + "edgeImportMapping:\n"
                + "  - {filePath: " + dir.resolve("owns.csv") + ", sourceVertexName: person, sourceVertexColumnIdx: \"0\",\n"
                + "     targetVertexName: account, targetVertexColumnIdx: \"1+2\", edgeName: owns, tsColumn: 4,\n"
                + "     propertyMapping: [{name: since, idx: 3}]}\n");

        // set on the command line: kept; unset: taken from the file
        assertEquals("127.0.0.1:1", config.getServerConfig().getServerAddress());
        assertEquals("g4", config.getGraphName());
        assertEquals("import", config.getActionType());
        assertEquals(30, config.getTimeout());
        assertEquals(7, config.getBatchSize());
        // dataSplitASCII 9 is the character code of a tab, so the separator becomes '\t'.
        assertEquals('\t', config.getCsvConfig().getDataSplit());
        assertEquals("txt", config.getCsvConfig().getCsvSuffixName());
        assertEquals("-", config.getCsvConfig().getCsvNameSplit());
        assertEquals(false, config.getCsvConfig().isSkipCsvHeader());
        assertEquals('\\', config.getCsvConfig().getEscapeChar());
        assertEquals("errs", config.getImportErrorFolder());

        ImportVertexItemConfig account = config.getVertexImportMapping().get("account");
        // The "0+1" key column string is split on '+' into the index list [0, 1].
        assertEquals(List.of(0, 1), account.getPrimaryKeyColumnIndexes());
        assertEquals(Map.of("owner", 2), account.getPropertyNameMapping());
        ImportEdgeItemConfig owns = config.getEdgeImportMapping().get("owns");
        assertEquals(List.of("person", "account"), List.of(owns.getSourceVertexTypeName(), owns.getTargetVertexTypeName()));
        assertEquals(List.of(0), owns.getSourceVertexColumnIndexes());
        // "1+2" becomes [1, 2], and the tsColumn value 4 is stored as the timestamp column index.
        assertEquals(List.of(1, 2), owns.getTargetVertexColumnIndexes());
        assertEquals(4, owns.getTsColumnIdx());
        assertEquals(Map.of("since", 3), owns.getPropertyNameMapping());
    }

    @Test
    void exportSelectionsAndDataSplit() throws Exception {
        // Set before reading, so the file is handled as an export and its import mapping is not
        // applied.
        config.setActionType("export");
        // The file gives both dataSplit ",;" and dataSplitASCII 9; the check below expects ',', so
        // dataSplit wins over the code and only its first character is used.
        read("dataSplit: \",;\"\ndataSplitASCII: 9\n"
                + "vertexes:\n  - {name: person, properties: [id, name], filters: [\"#name.age > 25\"]}\n  - {name: city}\n"
                + "edges:\n  - {name: knows, source: person, properties: [weight], filters: [\"#srcVertex.id < 10\"]}\n"
                + "vertexImportMapping:\n  - {filePath: missing.csv, vertexName: ghost}\n");

        assertEquals(',', config.getCsvConfig().getDataSplit());
        FilterConditions person = config.getVertexExportMapping().get("person");
        assertEquals(List.of("id", "name"), person.getProperties());
        assertEquals(List.of("#name.age > 25"), person.getFilters());
        // A vertex entry without properties yields an empty list rather than null.
        assertTrue(config.getVertexExportMapping().get("city").getProperties().isEmpty());
        EdgeFilterConditions knows = config.getEdgeExportMapping().get("knows");
        // The edge entry names no target, so the target vertex name is expected to be "" and not
        // null.
        assertEquals(List.of("person", ""), List.of(knows.getSourceVertexName(), knows.getTargetVertexName()));
        assertEquals(List.of("weight"), knows.getProperties());
        assertEquals(List.of("#srcVertex.id < 10"), knows.getFilters());
        // import mappings are not read for an export (the missing file would end the process)
        assertFalse(config.getVertexImportMapping().containsKey("ghost"));
    }
}
