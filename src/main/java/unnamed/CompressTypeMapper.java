package unnamed;

import com.alibaba.android.ark.AIMImageCompressType;

/** Maps the JS compress type to the SDK's; unknown values give UNKNOWN. */
public class CompressTypeMapper {
    public static AIMImageCompressType fromValue(int value) {
        for (AIMImageCompressType type : AIMImageCompressType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return AIMImageCompressType.UNKNOWN;
    }
}
