package telmenix.bvb.unlimitedkiwivpnfree.Online.AsynckFolder;

import android.os.AsyncTask;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/** Downloads the URL params[0] into the file params[1]; the result tells whether it succeeded. */
public class TELMENIX_AsyncDownloadFile extends AsyncTask<String, Void, Boolean> {
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            FileUtils.copyURLToFile(new URL(params[0]), new File(params[1]));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
