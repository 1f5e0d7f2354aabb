/*
 * Covers the open-API data endpoint and report e-mail. openapi-apply takes parameter rules, one of
 * them flagged for DES, and must return page 2 with the total. send-email is called with several
 * addresses and a data-URL picture, and each message is read back from the GreenMail server held
 * by GreenMailStub. Recipient addresses and the email-log rows that count-email counts carry a
 * random per-instance reportId, and cleanUp deletes those rows after each test.
 */
package org.bi.platform.service.dataview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.sql.DataSource;

import org.bi.WebTestBase;
import org.bi.stubs.GreenMailStub;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 开放接口数据（openapi-apply）与报表邮件（send-email、count-email），替身 OpenApiStub、GreenMail
 */
public class OpenApiEmailTest extends WebTestBase {

    /** 1x1 PNG */
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    /**
     * The addresses are built from this id, so received() matches only messages from this run.
     */
    private final String reportId = "r_em_" + UUID.randomUUID().toString().substring(0, 8);

    @Autowired
    private DataSource dataSource;

    @After
    public void cleanUp() {
        new JdbcTemplate(dataSource).update("delete from bi.report_email_log where report_id = ?", reportId);
    }

    @Test
    public void openApiApplyGivesOnePageAndTheTotalWithAndWithoutDes() throws Exception {
        // city 须 DES 加密（替身解密后比对），year 明文；北京 2024 年共 12 行，每页 10 行
        String params = "[{\"paramCode\":\"year\",\"isDes\":\"0\",\"paramRuleData\":\"2024\"},"
                + "{\"paramCode\":\"city\",\"isDes\":\"1\",\"paramRuleData\":\"北京\"}]";
        // Both the padded " 1 " and "0" must give the same page.
        for (String isDes : new String[] {" 1 ", "0"}) {
            JSONObject page2 = (JSONObject) json(as("u_a", "/platform/dataview/openapi-apply/1").param("paramInfoStr", params)
                    .param("accessKey", "AK_DEMO_2024").param("isDes", isDes).param("page", "2"));
            // 12 rows at 10 per page leave 12 - 10 = 2 rows on page 2.
            assertEquals(12, page2.getIntValue("total"));
            JSONArray rows = page2.getJSONArray("rows");
            assertEquals(2, rows.size());
            assertEquals("北京", rows.getJSONObject(1).getString("city"));
        }
    }

    @Test
    public void sendEmailMailsEachAddressWithThePictureAndCountEmailCountsThem() throws Exception {
        String[] to = {reportId + "-1@a.test", reportId + "-2@b.test"};
        // flag 0 is the success answer; two addresses are passed comma-separated in one parameter.
        assertEquals(0, send(to[0] + "," + to[1], PNG).getIntValue("flag"));
        for (String address : to) {
            MimeMultipart parts = (MimeMultipart) received(address).getContent();
            // Two parts: the text body and the image attachment.
            assertEquals(2, parts.getCount());
            // Newlines in content turn into <br/>, and the body ends with a blank line and the
            // sender footer.
            assertTrue(((String) parts.getBodyPart(0).getContent()).endsWith("第一行<br/>第二行<br/><br/>本邮件由李管理推送"));
            // The attachment is named after the theme plus ".png". The header is MIME-encoded, so
            // it is decoded before comparing.
            assertEquals("周报.png", MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
            assertTrue(parts.getBodyPart(1).isMimeType("image/png"));
        }
        JSONObject count = (JSONObject) json(as("u_b", "/platform/dataview/count-email/1").param("reportId", reportId));
        // Each address counts as one e-mail; no downloads were logged for this reportId.
        assertEquals(2, count.getIntValue("emailCount"));
        assertEquals(0, count.getIntValue("downLoadCount"));

        // 图片无法解码：照发，不带附件
        String bad = reportId + "-3@c.test";
        // An undecodable picture still sends the mail, as a single part.
        send(bad, "data:image/png;base64,@@not-base64@@");
        assertEquals(1, ((MimeMultipart) received(bad).getContent()).getCount());
        count = (JSONObject) json(as("u_b", "/platform/dataview/count-email/1").param("reportId", reportId));
        // One more address raises the count from 2 to 3.
        assertEquals(3, count.getIntValue("emailCount"));
    }

    private JSONObject send(String addresses, String img) throws Exception {
        return (JSONObject) json(as("u_b", "/platform/dataview/send-email/1").param("reportId", reportId).param("theme", "周报")
                .param("emailAddress", addresses).param("img", img).param("content", "第一行\n第二行"));
    }

    /** GreenMail 收到的、发给该地址的唯一一封邮件 */
    private static MimeMessage received(String address) throws Exception {
        // Matches on the first recipient only. Asserting that found is still null fails the test
        // if two messages went to the same address.
        MimeMessage found = null;
        for (MimeMessage m : GreenMailStub.getGreenMail().getReceivedMessages()) {
            if (address.equals(m.getAllRecipients()[0].toString())) {
                assertEquals(null, found);
                found = m;
            }
        }
        assertTrue("未收到：" + address, found != null);
        return found;
    }
}
