/*
 * Carries a share result whose raw type code can arrive through either setType or setOriginalType,
 * and is reported by getType as a grouped code. getOriginalType prefers originalType and falls
 * back to type, with -1 marking a value as unset. getType then maps the chosen raw code through
 * transformType.
 */
package com.beltador.gamelib.model.bean.result;

public class ShareResult extends BaseResult {
    private static final int UNINITIALIZED = -1;

    private int type = UNINITIALIZED;
    private int shareId;
    private int originalType = UNINITIALIZED;

    public int getType() {
        // The value from setType is not returned as is. setType(22) with no original type gives
        // getOriginalType 22 and getType 0, while setOriginalType(13) makes getType return 5
        // whatever type holds.
        int originalType = getOriginalType();
        if (originalType == UNINITIALIZED) {
            return UNINITIALIZED;
        } else {
            return transformType(originalType);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShareId() {
        return shareId;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public int getOriginalType() {
        return originalType != UNINITIALIZED ? originalType : type;
    }

    public void setOriginalType(int originalType) {
        this.originalType = originalType;
    }

    /**
     * 将原始分享类型归并为分组后的类型
     */
    private int transformType(int type) {
        // Codes with no case, such as 24 or 30, fall through to 7; 27 is the only code that maps
        // to 8.
        int transform = 7;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 22:
                transform = 0;
                break;
            case 6:
            case 7:
            case 23:
                transform = 1;
                break;
            case 8:
            case 9:
            case 20:
            case 21:
                transform = 2;
                break;
            case 10:
                transform = 3;
                break;
            case 11:
            case 12:
            case 17:
                transform = 4;
                break;
            case 13:
            case 14:
            case 18:
                transform = 5;
                break;
            case 15:
            case 16:
            case 19:
                transform = 6;
                break;
            case 27:
                transform = 8;
                break;
            default:
                break;
        }
        return transform;
    }
}
