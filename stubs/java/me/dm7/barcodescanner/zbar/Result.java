// Stand-in for ZBar's scan Result (no camera here): the text read from a barcode.
package me.dm7.barcodescanner.zbar;

public class Result {
    private final String contents;

    Result(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
