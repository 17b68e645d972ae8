/*
 * Holds a folder name and its file count, both kept as plain strings behind getters and setters.
 */
package com.syvetec.dx2016;

public class Model {

    String folderName;
    String numberOfFiles;

    public Model(){

    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getNumberOfFiles() {
        return numberOfFiles;
    }

    public void setNumberOfFiles(String numberOfFiles) {
        this.numberOfFiles = numberOfFiles;
    }
}
