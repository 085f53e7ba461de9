package com.hihonor.systemui.pinyinhanzi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gives other word splits of a title's pinyin for PinyinMatcher: a word of the title written in
 * pinyin without spaces ("taobao") is also tried split into its syllables ("tao bao"), so its
 * initials match too.
 */
public final class PinyinSplitter {
    private static final Set<String> SYLLABLES = new HashSet<>(Arrays.asList((
            "a ai an ang ao ba bai ban bang bao bei ben beng bi bian biao bie bin bing bo bu "
            + "ca cai can cang cao ce cen ceng cha chai chan chang chao che chen cheng chi chong chou chu "
            + "chua chuai chuan chuang chui chun chuo ci cong cou cu cuan cui cun cuo "
            + "da dai dan dang dao de dei den deng di dia dian diao die ding diu dong dou du duan dui dun duo "
            + "e ei en eng er fa fan fang fei fen feng fo fou fu "
            + "ga gai gan gang gao ge gei gen geng gong gou gu gua guai guan guang gui gun guo "
            + "ha hai han hang hao he hei hen heng hong hou hu hua huai huan huang hui hun huo "
            + "ji jia jian jiang jiao jie jin jing jiong jiu ju juan jue jun "
            + "ka kai kan kang kao ke kei ken keng kong kou ku kua kuai kuan kuang kui kun kuo "
            + "la lai lan lang lao le lei leng li lia lian liang liao lie lin ling liu lo long lou lu "
            + "luan lun luo lv lve ma mai man mang mao me mei men meng mi mian miao mie min ming miu mo mou mu "
            + "na nai nan nang nao ne nei nen neng ni nian niang niao nie nin ning niu nong nou nu nuan nuo "
            + "nv nve o ou pa pai pan pang pao pei pen peng pi pian piao pie pin ping po pou pu "
            + "qi qia qian qiang qiao qie qin qing qiong qiu qu quan que qun "
            + "ran rang rao re ren reng ri rong rou ru rua ruan rui run ruo "
            + "sa sai san sang sao se sen seng sha shai shan shang shao she shei shen sheng shi shou shu "
            + "shua shuai shuan shuang shui shun shuo si song sou su suan sui sun suo "
            + "ta tai tan tang tao te teng ti tian tiao tie ting tong tou tu tuan tui tun tuo "
            + "wa wai wan wang wei wen weng wo wu xi xia xian xiang xiao xie xin xing xiong xiu xu xuan xue xun "
            + "ya yan yang yao ye yi yin ying yo yong you yu yuan yue yun "
            + "za zai zan zang zao ze zei zen zeng zha zhai zhan zhang zhao zhe zhei zhen zheng zhi zhong "
            + "zhou zhu zhua zhuai zhuan zhuang zhui zhun zhuo zi zong zou zu zuan zui zun zuo").split(" ")));

    /** At most this many splits of one word and this many results in all. */
    private static final int MAX_SPLITS = 4;

    private PinyinSplitter() {
    }

    /**
     * Returns each other way to write the space-separated pinyin with the title's own words split
     * into syllables, each word followed by one space, or null when no word splits.
     */
    public static String[] splitPinyin(String title, String pinyin) {
        if (title == null || pinyin == null) {
            return null;
        }
        List<String> results = new ArrayList<>();
        results.add("");
        boolean split = false;
        for (String word : pinyin.trim().split(" +")) {
            List<String> choices = new ArrayList<>();
            choices.add(word);
            if (title.contains(word)) {
                splitWord(word, 0, "", choices);
            }
            split |= choices.size() > 1;
            List<String> next = new ArrayList<>();
            for (String result : results) {
                for (String choice : choices) {
                    if (next.size() < MAX_SPLITS + 1) {
                        next.add(result + choice + " ");
                    }
                }
            }
            results = next;
        }
        // the first result is the pinyin as it was
        results.remove(0);
        return split ? results.toArray(new String[0]) : null;
    }

    /** Adds to splits each way to cut word[start..] into two or more syllables. */
    private static void splitWord(String word, int start, String done, List<String> splits) {
        for (int end = word.length(); end > start && splits.size() <= MAX_SPLITS; end--) {
            String syllable = word.substring(start, end);
            if (!SYLLABLES.contains(syllable)) {
                continue;
            }
            if (end == word.length()) {
                if (!done.isEmpty()) {
                    splits.add(done + syllable);
                }
            } else {
                splitWord(word, end, done + syllable + " ", splits);
            }
        }
    }
}
