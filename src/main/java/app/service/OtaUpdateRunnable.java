/*
 * Sends a firmware image to the STM32 in chunks of at most 60 bytes, one chunk every two seconds.
 * The chunk count, total length and round number are read from the STM32Service. Each chunk is
 * sent with Stm32Commands.sendRawData, and then a progress text is posted on the EventBus under
 * the key updrade_complete. The loop blocks its thread for about two seconds per chunk.
 */
package app.service;

import android.util.Log;

import com.landavel.antiobsession.service.STM32Service;

import app.event.MessageEvent;
import app.util.Stm32Commands;

import java.util.Arrays;
import org.greenrobot.eventbus.EventBus;

/**
 * 发送升级数据到STM32
 */
public class OtaUpdateRunnable implements Runnable {
    public final STM32Service service;
    public final byte[] firmware;

    public OtaUpdateRunnable(STM32Service stm32Service,byte[] bytes) {
        service = stm32Service;
        firmware = bytes;
    }
    @Override
    public void run() {
        for (int writeOtaIndex = 0; writeOtaIndex < service.otaWriteCount; writeOtaIndex++) {
            final int oneLen;
            // 第一 判断升级折剩余长度逻辑
            if (writeOtaIndex == 0) {
                oneLen = service.otaPacketLen < 60 ? service.otaPacketLen : 60;

            } else {
                // Example: with otaPacketLen 150, chunks 0 and 1 send 60 bytes each. For index 2,
                // 150 < 180, so oneLen = 150 − 120 = 30.
                oneLen = service.otaPacketLen < 60 * (writeOtaIndex + 1) ? service.otaPacketLen - 60 * writeOtaIndex : 60;
            }
            byte[] tempOta = new byte[oneLen];
            Log.e("appdev_SMT32", "升级oneLen:" + oneLen);
            Log.e("appdev_SMT32", "OTA_BUFFER_MAX_LENTH*(writeOtaIndex+1):" + 60*(writeOtaIndex+1));
            // Chunk i starts at byte i*60, so the firmware array must hold at least otaPacketLen
            // bytes.
            System.arraycopy(firmware, writeOtaIndex * 60, tempOta, 0, tempOta.length);
            Log.e("appdev_SMT32", "升级writeOtaIndex," + (writeOtaIndex));
            Log.e("appdev_SMT32", "data,tempOta:" + Arrays.toString(tempOta));
            Stm32Commands.sendRawData(tempOta);
            // 第一 显示升级进度
            EventBus.getDefault().post(new MessageEvent("updrade_complete",
                    "第" + (service.otaWriteRound + 1) + "/4轮，" + "第" + (writeOtaIndex + 1) + "/" + service.otaWriteCount + "次"));
            try {
                // The pause spaces out the chunks. An interrupt is only printed, and the loop then
                // continues with the next chunk.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
