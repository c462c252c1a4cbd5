package io.dcloud.feature.speech.ifly;

public final class R {
    private R() {}
    public static final class string {
        public static final int sp_ifly_error_tips = 2131558506;
        private string() {}
    }
}
