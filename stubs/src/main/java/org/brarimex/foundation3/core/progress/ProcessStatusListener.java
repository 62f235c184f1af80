// Stand-in for the maker's foundation3 progress library: callback that a long job reports its
// progress to; throwing IOException aborts the job.
package org.brarimex.foundation3.core.progress;

import java.io.IOException;

public interface ProcessStatusListener {

    void listen(int entryCount, int percentage, String messageType) throws IOException;
}
