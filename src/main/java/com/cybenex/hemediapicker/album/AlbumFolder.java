package com.cybenex.hemediapicker.album;

import java.util.ArrayList;

/**
 * A named group of scanned files. The scans put everything into folder 0 ("all"), and the album
 * adds one folder per bucket after it.
 */
public class AlbumFolder {

    private String name;
    private boolean checked;
    /**
     * The lists are final and returned as they are, so callers that add through a getter change
     * this folder's contents directly.
     */
    private final ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    private final ArrayList<AudioFile> audioFiles = new ArrayList<>();
    private final ArrayList<DocFile> docFiles = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public ArrayList<AlbumFile> getAlbumFiles() { return albumFiles; }
    public void addAlbumFile(AlbumFile file) { albumFiles.add(file); }
    public ArrayList<AudioFile> getAudioFiles() { return audioFiles; }
    public void addAudioFile(AudioFile file) { audioFiles.add(file); }
    public ArrayList<DocFile> getDocFiles() { return docFiles; }
    public void addDocFile(DocFile file) { docFiles.add(file); }
}
