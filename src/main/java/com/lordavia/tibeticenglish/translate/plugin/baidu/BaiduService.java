package com.lordavia.tibeticenglish.translate.plugin.baidu;

import d.b.f;
import d.b.t;

public interface BaiduService {
    @f(a = "translate")
    d.b_2<String> translate(@t(a = "q") String srcText,
                            @t(a = "from") String from,
                            @t(a = "to") String to,
                            @t(a = "appid") String appid,
                            @t(a = "salt") String salt,
                            @t(a = "sign") String sign);
}
