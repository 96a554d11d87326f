package cn.drabenor.glassmanager.interaction;

/**
 * The "error" object of a server reply to a call request: {"code":…,"desc":…}.
 */
public class ErrorInfo {
    /**
     * code is kept as text, not as a number.
     */
    private String code;
    private String desc;

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        // With no getters, toString is the only way the values are read.
        return "ErrorInfo{" +
                "code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
