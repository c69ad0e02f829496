package com.zendetor.event;

/**
 * 配置构建器
 *
 */
public class ConfigBuilder
{
    /**
     * Both setters return this so calls chain; limit starts at 0, enabled at false.
     */
    private int limit;
    private boolean enabled = false;

    /**
     * 设置限制
     *
     * @param limit 限制设定值
     * @return 当前构建器
     */
    public ConfigBuilder withLimit(final int limit)
    {
        this.limit = limit;

        return this;
    }

    /**
     * 设置是否可用
     *
     * @param newEnabledState 是否可用
     * @return 当前构建器
     */
    public ConfigBuilder withEnabled(final boolean newEnabledState)
    {
        this.enabled = newEnabledState;

        return this;
    }
}
