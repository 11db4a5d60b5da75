/*
 * Parses export and import file names into type names, and collects files by suffix. Each name
 * helper takes the text after the last "/", deletes every occurrence of the suffix, and splits on
 * the separator with String.split. That split is a regular expression and drops trailing empty
 * parts. Vertex files have three parts (name_n_n) and edge files five (source_edge_target_n_n),
 * matching what ExportJobWorker writes when the separator is "_" and the suffix is ".csv".
 */
package com.welrezo.calvivio.data.utils;

import com.welrezo.calvivio.data.common.Constants;
import com.welrezo.calvivio.data.importer.ImportEdgeItemConfig;
import com.welrezo.calvivio.data.importer.ImportVertexItemConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FileUtils {

    public static String getVertexTypeFromFilePath(String filePath, String suffixName, String dataSplit) {
        String[] fileStrings = filePath.split("/");
        String filename = fileStrings[fileStrings.length - 1].replace(suffixName, "");
        // Only a name made entirely of separators splits to zero parts; an empty name still yields
        // one empty part.
        String[] elements = filename.split(dataSplit);
        if (elements.length == 0) {
            throw new RuntimeException("Unexpected file name for a vertex type: " + filePath);
        }

        return elements[0];
    }

    public static String[] getVertexEdgeTypeFromFilePath(String filePath, String suffixName, String dataSplit) {
        String[] fileStrings = filePath.split("/");
        String filename = fileStrings[fileStrings.length - 1].replace(suffixName, "");
        String[] elements = filename.split(dataSplit);
        // Returns all parts unchanged; callers pick source, edge and target by position.
        if (elements.length < 3) {
            throw new RuntimeException("Unexpected file name for an edge type: " + filePath);
        }

        return elements;
    }

    /**
     * Accepts a File or anything whose toString is a path, and walks directories depth-first. The
     * suffix is compared with the lower-cased path, so it must be given in lower case to match. A
     * path that is neither a file nor a directory yields an empty list.
     */
    public static List<String> getFilesWithSuffixName(Object obj, String suffix) {
        File directory = null;
        if (obj instanceof File) {
            directory = (File) obj;
        } else {
            directory = new File(obj.toString());
        }
        ArrayList<String> files = new ArrayList<>();
        if (directory.isFile()) {
            if (directory.getAbsolutePath().toLowerCase().endsWith(suffix)) {
                files.add(directory.getAbsolutePath());
            }
            return files;
        } else if (directory.isDirectory()) {
            File[] fileArr = directory.listFiles();
            // requireNonNull throws if listFiles cannot read the directory and returns null.
            for (int i = 0; i < Objects.requireNonNull(fileArr).length; i++) {
                File fileOne = fileArr[i];
                files.addAll(getFilesWithSuffixName(fileOne, suffix));
            }
        }
        return files;
    }

    /**
     * Classifies by part count alone: 3 gives Vertex, 5 gives Edge, and anything else returns -1.
     */
    public static int parseFormatFilename(String filePath, String suffixName, String csvNameSplit) {
        int fileType = -1;
        String[] fileStrings = filePath.split("/");
        String filename = fileStrings[fileStrings.length - 1].replace(suffixName, "");
        String[] elements = filename.split(csvNameSplit);
        int elementCount = elements.length;
        if (elementCount == 3) {
            fileType = Constants.ElementType.Vertex;
        } else if (elementCount == 5) {
            fileType = Constants.ElementType.Edge;
        }
        return fileType;
    }

    public static ImportVertexItemConfig getImportVertexItemConfigFromFilePath(String filePath, String suffixName, String csvNameSplit){
        String[] fileStrings = filePath.split("/");
        String filename = fileStrings[fileStrings.length - 1].replace(suffixName, "");
        String[] elements = filename.split(csvNameSplit);
        // e.g. "Person_0_0.csv" with suffix ".csv" and separator "_" gives ["Person", "0", "0"],
        // and the first part becomes the vertex type.
        if(elements.length == 3){
            return new ImportVertexItemConfig(filePath, elements[0]);
        }
        throw new RuntimeException(String.format("Invalid file name format, expected: <vertexTypeName>%s<number>%s<number>.%s", csvNameSplit, csvNameSplit, suffixName));
    }

    public static ImportEdgeItemConfig getImportEdgeItemConfigFromFilePath(String filePath, String suffixName, String csvNameSplit){
        String[] fileStrings = filePath.split("/");
        String filename = fileStrings[fileStrings.length - 1].replace(suffixName, "");
        String[] elements = filename.split(csvNameSplit);

        if(elements.length == 5){
            // e.g. "Person_knows_City_0_0.csv" passes "Person", "City", "knows", that is, source,
            // target and then edge, taken from positions 0, 2 and 1.
            return new ImportEdgeItemConfig(filePath, elements[0], elements[2], elements[1]);
        }
        throw new RuntimeException(String.format("Invalid file name format, expected: <sourceVertexTypeName>%s<edgeTypeName>%s<targetVertexTypeName>%s<number>%s<number>.%s", csvNameSplit, csvNameSplit, csvNameSplit, csvNameSplit, suffixName));
    }
}
