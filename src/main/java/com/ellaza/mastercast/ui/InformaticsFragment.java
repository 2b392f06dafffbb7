/*
 * Shows a static about screen by filling four TextViews with fixed Portuguese HTML strings.
 * Html.fromHtml turns each font tag into a colored span over a lead phrase. There is no state,
 * network access or interaction, and the text lives in code rather than in string resources.
 * Changing any wording means editing these literals.
 */
package com.ellaza.mastercast.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syletia.mastercast.R;

public class InformaticsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_informatics, container, false);

        TextView tv1 = (TextView) rootView.findViewById(R.id.tv1);
        String s1 = "A <font color='#f99a1e'>EMPRESA EXEMPLO</font> é uma empresa com foco no desenvolvimento humano. Realiza processos de desenvolvimento pessoal e profissional, abertos e in company. Em seu portfólio possui várias palestras, treinamentos e formações em Coaching e Mentoring com Certificação Internacional.";
        // fromHtml colors only the span inside the font tag; the rest of the text keeps the
        // TextView's default style.
        tv1.setText(Html.fromHtml(s1));

        TextView tv2 = (TextView) rootView.findViewById(R.id.tv2);
        String s2 = "<font color='#f99a1e'>JOAO EXEMPLO</font> é o CEO da Empresa Exemplo, Master Coach pela Sociedade Latina Americana de Coaching e Head Trainer da companhia canadense LeaderArt International – Leadership Training & Development. ";
        tv2.setText(Html.fromHtml(s2));

        TextView tv3 = (TextView) rootView.findViewById(R.id.tv3);
        String s3 = "E através do <font color='#f99a1e'>MASTERCAST</font> semanal, dividirá com seus ouvintes sua experiência, aprendizado e sacadas de crescimento pessoal e profissional adquiridos ao longo de sua vida e carreira.";
        tv3.setText(Html.fromHtml(s3));

        TextView tv4 = (TextView) rootView.findViewById(R.id.tv4);
        // Only the label carries the color; the value after it shows as plain text.
        String s4 = "<font color='#f99a1e'>Fone:</font> (00)  5555-0100";
        tv4.setText(Html.fromHtml(s4));

        return rootView;
    }
}
