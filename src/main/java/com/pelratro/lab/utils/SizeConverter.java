/*
 * An enum whose constant implements convert to turn a byte count into readable text.
 */
package com.pelratro.lab.utils;

import java.math.BigDecimal;

/**
 * 文件大小转换
 */
public enum SizeConverter {

    /**
     * 字节数转为 B/KB/MB/GB,保留两位小数并去掉末尾的0,如 1536 为 "1.5KB"
     */
    BTrim {
        @Override
        public String convert(long size) {
            String[] units = {"B", "KB", "MB", "GB"};
            BigDecimal value = new BigDecimal(size);
            int unit = 0;
            // Stops at GB: 1048576 divides to 1024.00, then to 1.00, and is printed as 1MB; sizes
            // past 1024GB stay in GB.
            while (value.compareTo(BigDecimal.valueOf(1024)) >= 0 && unit < units.length - 1) {
                value = value.divide(BigDecimal.valueOf(1024), 2, BigDecimal.ROUND_HALF_UP);
                unit++;
            }
            return value.stripTrailingZeros().toPlainString() + units[unit];
        }
    };

    public abstract String convert(long size);
}
