/*
 * Holds the settings for loading CSV data into a graph: server address and credentials, the target
 * graph name, the folder holding the data, and the column separator. Instances come only from
 * builder(). The chained setters fill a single object and build() checks the required fields
 * before returning it.
 */
package com.welrezo.calvivio.data.utils;

import lombok.Data;

@Data
public class PlatformImportConfig {
    /**
     * The server url to access.
     */
    private String serverAddress;

    /**
     * The username to access the server
     */
    private String userName;

    /**
     * The password to access the server
     */
    private String password;
    /**
     * The load target graph name
     */
    private String graphName = "";
    /**
     * all data need to load in the folder.
     */
    private String dataFolder;
    /**
     * The split char, which split the columns in the csv file.
     */
    private char dataSplitChar = '|';

    /**
     * The private constructor leaves builder() as the only way in, though the Lombok setters keep
     * the result mutable.
     */
    private PlatformImportConfig(){

    }

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder{
        /**
         * All setters write into this one instance, so build() hands out the same object each time
         * it is called on a builder.
         */
        PlatformImportConfig loadConfig = new PlatformImportConfig();

        public Builder setGraphName(String graphName){
            loadConfig.setGraphName(graphName);
            return this;
        }

        public Builder setServerAddress(String serverAddress) {
            loadConfig.setServerAddress(serverAddress);
            return this;
        }

        public Builder setUserName(String userName) {
            loadConfig.setUserName(userName);
            return this;
        }

        public Builder setPassword(String password) {
            loadConfig.setPassword(password);
            return this;
        }

        public Builder setDataFolder(String dataFolder) {
            loadConfig.setDataFolder(dataFolder);
            return this;
        }


        public Builder setSplitChar(char splitChar){
            loadConfig.setDataSplitChar(splitChar);
            return this;
        }
        
        

        /**
         * Credentials and serverAddress only have to be non-null. graphName defaults to "", so
         * leaving it unset fails here. The data folder must be non-null and non-empty, and the
         * split char stays '|' unless changed.
         */
        public PlatformImportConfig build() {
            if(loadConfig.serverAddress==null){
                throw new RuntimeException("serverAddress is missing");
            }
            if(loadConfig.userName==null){
                throw new RuntimeException("username is missing");
            }
            if(loadConfig.password==null){
                throw new RuntimeException("password is missing");
            }
            
            if(loadConfig.getGraphName().isEmpty()){
                throw new RuntimeException("GraphName is missing");
            }

            if(loadConfig.getDataFolder()==null || loadConfig.getDataFolder().isEmpty()){
                throw new RuntimeException("Datafolder is missing");
            }
            return loadConfig;
        }
        
    }
}
