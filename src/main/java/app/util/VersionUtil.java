/*
 * Compares two dot-separated numeric version strings and returns true only when the client version
 * is higher than the server version.
 */
package app.util;

public class VersionUtil
{
    /**
     * 如果客户端版本不和服务器一致，需要判断版本高低。
     * 例如1.9.5不应该提醒可更新1.9，
     * 例如1.8.3不应该提醒可更新1.8。
     *
     * @param vClient 客户端软件版本号
     * @param vServer 服务器软件版本号
     */
    public static boolean isNewerVersion(String vClient, String vServer)
    {
        if(vClient.equals(vServer)) return false;

        String[] statusArr = vClient.split("\\.");
        String[] statusArr2 = vServer.split("\\.");
        int length = Math.min(statusArr.length, statusArr2.length);

        int diff = 0;
        int i;
        // Stops at the first segment that differs, comparing segments as numbers, so "1.10"
        // against "1.9" gives diff 1 and true.
        for (i = 0; i < length && (diff = Integer.parseInt(statusArr[i]) - Integer.parseInt(statusArr2[i])) == 0; ++i) {
        }
        // When the shared segments are equal, a non-zero extra client segment makes "1.9.5" higher
        // than "1.9". "1.9.0" ties with "1.9" and returns false.
        if(diff == 0)
        {
            for(int j = i; j < statusArr.length; ++j)
            {
                if(Integer.parseInt(statusArr[j]) > 0) return true; //服务器版本缺少编号。
            }

            for(int j = i; j < statusArr2.length; ++j)
            {
                if(Integer.parseInt(statusArr2[j]) > 0) return false;
            }
        }
        else
        {
            if(diff>0) return true;  //客户端版本大
        }

        return false;
    }

}
