/*
 * Checks FeedbackRepository and UpdateChecker against LocalServers, where a code of "20000" marks
 * success. A feedback is submitted from JSON, read back under its device key and found missing
 * under another key. checkUpdate returns the version that the server was set to.
 */
package com.lordavia.tibeticenglish.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lordavia.stubs.LocalServers;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Feedback;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.FeedbackDto;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Result;
import com.lordavia.tibeticenglish.translate.plugin.update.UpdateResult;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackRepositoryTest {

    /** A device's list holds what it sent and nothing of another device's. */
    @Test
    public void getFeedbacksListsThisDevicesEntries() {
        LocalServers.shared();
        FeedbackRepository repository = new FeedbackRepository();
        // Gson fills the DTO by the JSON field names, and the particulars value comes back as the
        // entry's version.
        FeedbackDto dto = new Gson().fromJson("{\"feedback\":\"No sound\",\"particulars\":\"1.0\",\"androidKey\":\"device-a\"}", FeedbackDto.class);
        assertEquals("20000", repository.submitFeedback(dto).toBlocking().single().getCode());

        // Both list calls pass -1 for the last two arguments, so the two lists differ only by
        // device key.
        Result<List<Feedback>> mine = repository.getFeedbacks("device-a", -1, -1).toBlocking().single();
        assertEquals("20000", mine.getCode());
        assertEquals(1, mine.getData().size());
        assertEquals("No sound", mine.getData().get(0).getContent());
        assertEquals("1.0", mine.getData().get(0).getVersion());
        assertTrue(repository.getFeedbacks("device-b", -1, -1).toBlocking().single().getData().isEmpty());
    }

    /** UPDATE_VERSION's checkUpdate answers the server's latest version. */
    @Test
    public void checkUpdateReadsTheLatestVersion() {
        // The server's latest version is set first, so getVersions must echo this value and not
        // any earlier one.
        LocalServers.shared().setLatestVersion("2.5.0");
        Result<UpdateResult> result = new UpdateChecker().checkUpdate().toBlocking().single();
        assertEquals("20000", result.getCode());
        assertEquals("2.5.0", result.getData().getVersions());
    }
}
